package com.prilatia.ut.tarbiyah.model.team_grade.all_team

import java.io.Serializable

class AllTeamModel : Serializable {

    var status: String = ""
    var message: String = ""
    /**
     * The teams of the batch; never null, so a reply without data reads as an empty list.
     */
    var data: List<Datum> = ArrayList()
}
