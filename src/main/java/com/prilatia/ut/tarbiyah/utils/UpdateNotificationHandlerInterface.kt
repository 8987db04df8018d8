/*
 * Declares one notification-refresh callback, which may throw IOException.
 */
package com.prilatia.ut.tarbiyah.utils

import java.io.IOException

interface UpdateNotificationHandlerInterface {
    @Throws(IOException::class)
    fun updateNotification()
}
