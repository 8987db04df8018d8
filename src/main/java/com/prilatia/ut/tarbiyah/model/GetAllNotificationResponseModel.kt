/*
 * Notification list reply: status and message plus an optional list of entries, each with id,
 * text, added date, read state and supervisor and teacher lists.
 */
package com.prilatia.ut.tarbiyah.model

import java.io.Serializable

class GetAllNotificationResponseModel : Serializable {

    var message: String = ""
    var status: String = ""
    /**
     * Stays null, not empty, when no list is set.
     */
    var data: ArrayList<NotificationDetail>? = null

    class NotificationDetail : Serializable {

        var id: String = ""
        var message: String = ""
        var added_date: String = ""
        var read_status: String = ""
        var supervisors: ArrayList<String>? = null
        var teachers: ArrayList<String>? = null
    }
}
