/*
 * Wraps NotificationData entries with status and message; Serializable, so it fits in a Bundle.
 */
package com.prilatia.ut.tarbiyah.model.create_notification

import java.io.Serializable

class AllNotificationModel : Serializable {

    var status: String = ""
    var message: String = ""
    var data: ArrayList<NotificationData> = ArrayList()
}
