/*
 * Gson fills data from the JSON data array; each Datum maps student_id and admission_date onto
 * camel-case fields and takes name and contact by field name.
 */
package com.prilatia.ut.tarbiyah.model.reports.students

import com.google.gson.annotations.SerializedName

/**
 * Report type "1": the students of a batch.
 */
class StudentsReportsModel {
    var data: ArrayList<Datum> = ArrayList()

    class Datum {
        var name = ""
        @SerializedName("student_id")
        var studentId = ""
        var contact = ""
        @SerializedName("admission_date")
        var admissionDate = ""
    }
}
