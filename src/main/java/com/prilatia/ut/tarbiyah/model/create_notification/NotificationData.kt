package com.prilatia.ut.tarbiyah.model.create_notification

import java.io.Serializable

class NotificationData : Serializable {

    var text: String = ""
    /**
     * Set on the device only: the template ticked for sending.
     */
    var isSelected: Boolean = false
}
