package com.prilatia.ut.tarbiyah.model.supervisor.teacher

/**
 * Reply of teachers_list.php: the supervisor's teachers, each with its batches.
 */
class AllTeacherModel {
    var status: String = ""
    var message: String = ""
    var data: List<TeacherDatum> = ArrayList()
}
