/*
 * Send-notification reply with status and message, a Long multicast_id, success, failure and
 * canonical_ids counts, and a list of results, each holding an error string.
 */
package com.prilatia.ut.tarbiyah.model

import java.io.Serializable

class SendNotificationResponseModel : Serializable {

    var status: String = ""
    var message: String = ""
    var multicast_id: Long = 0L
    var success: Int = 0
    var failure: Int = 0
    var canonical_ids: Int = 0
    var results: ArrayList<ResultData>? = null

    class ResultData : Serializable {
        var error: String = ""
    }
}
