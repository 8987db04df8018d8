package com.prilatia.ut.tarbiyah.model.reports.fee_defaulter

import com.google.gson.annotations.SerializedName

/**
 * One defaulter; months lists the unpaid months, for example "Jan, Feb".
 */
class FeeDefaulterDatum {
    var name = ""
    @SerializedName("student_id")
    var studentId = ""
    var months = ""
}
