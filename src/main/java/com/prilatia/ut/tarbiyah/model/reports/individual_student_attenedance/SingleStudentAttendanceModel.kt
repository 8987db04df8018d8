package com.prilatia.ut.tarbiyah.model.reports.individual_student_attenedance

import com.google.gson.annotations.SerializedName

/**
 * Report type "6": one student's days between the two dates; data holds that one student.
 */
class SingleStudentAttendanceModel {
    var data: ArrayList<Datum> = ArrayList()

    class Datum {
        var name = ""
        @SerializedName("student_id")
        var studentId = ""
        var attendance: ArrayList<Attendance> = ArrayList()
    }

    class Attendance {
        var date = ""
        var status = ""
    }
}
