package com.prilatia.ut.tarbiyah.model.team_grade.all_team

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Datum : Serializable {
    var id = ""
    var name = ""
    /**
     * A Batch constant name, e.g. "FAJR".
     */
    var batch = ""
    var tid = ""

    /**
     * Integer text: the team's stars.
     */
    @SerializedName("grade_point")
    var gradePoint = "0"

    /**
     * "1".."12".
     */
    var month = ""
    var students: List<Student> = ArrayList()
}
