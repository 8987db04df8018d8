package com.prilatia.ut.tarbiyah.model.reports.attendance

/**
 * Report type "5": the attendance of every student of the batch between the two dates.
 */
class AttendanceModel {
    var data: List<StudentAttendanceDatum> = ArrayList()
}
