package com.prilatia.ut.tarbiyah.model.reports.attendance

import com.google.gson.annotations.SerializedName
import com.prilatia.ut.tarbiyah.utils.ex_recycler.Parent

/**
 * A student with the day counts; the days themselves are the child rows.
 */
class StudentAttendanceDatum : Parent<Attendance> {
    var name = ""
    @SerializedName("student_id")
    var studentId = ""
    var ontime = ""
    var late = ""
    var absent = ""
    var attendance: List<Attendance> = ArrayList()

    override fun getChildList(): List<Attendance> = attendance

    override fun isInitiallyExpanded(): Boolean = false
}
