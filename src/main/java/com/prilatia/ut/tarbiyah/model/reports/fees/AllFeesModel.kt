package com.prilatia.ut.tarbiyah.model.reports.fees

import com.google.gson.annotations.SerializedName

/**
 * Report type "3": the fees credited between the two dates.
 */
class AllFeesModel {
    var data: ArrayList<Datum> = ArrayList()

    class Datum {
        var name = ""
        @SerializedName("student_id")
        var studentId = ""
        @SerializedName("fee_type")
        var feeType = ""
        var months = ""
        var amount = ""
        var date = ""
    }
}
