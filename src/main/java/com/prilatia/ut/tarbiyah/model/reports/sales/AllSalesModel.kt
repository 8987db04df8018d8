package com.prilatia.ut.tarbiyah.model.reports.sales

import com.google.gson.annotations.SerializedName

/**
 * Report type "2": one row per product sold to a student between the two dates.
 */
class AllSalesModel {
    var data: ArrayList<Datum> = ArrayList()

    class Datum {
        var name = ""
        @SerializedName("student_id")
        var studentId = ""
        var product = ""
        var quantity = ""
        var amount = ""
        var date = ""
    }
}
