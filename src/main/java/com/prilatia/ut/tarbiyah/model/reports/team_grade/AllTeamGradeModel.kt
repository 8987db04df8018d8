package com.prilatia.ut.tarbiyah.model.reports.team_grade

import com.google.gson.annotations.SerializedName

/**
 * Report types "7" (teams) and "8" (students): the grade points given between the two dates.
 */
class AllTeamGradeModel {
    var data: ArrayList<Datum> = ArrayList()

    class Datum {
        var name = ""
        @SerializedName("student_id")
        var studentId = ""
        @SerializedName("grade_point")
        var gradePoint = ""
    }
}
