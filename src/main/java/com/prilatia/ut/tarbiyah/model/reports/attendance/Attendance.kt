package com.prilatia.ut.tarbiyah.model.reports.attendance

/**
 * One day of a student: status is "on_time", "late" or "absent".
 */
class Attendance {
    var date = ""
    var status = ""
}
