/*
 * Reply carrying one record's id and IMEI plus a list of teachers, each with id, IMEI and name.
 */
package com.prilatia.ut.tarbiyah.model

import java.io.Serializable

class GetLocationIMEIDetailResponseModel : Serializable {

    var status: String = ""
    var message: String = ""
    var data: LocationImeiDetail? = null

    class LocationImeiDetail : Serializable {

        var id: String = ""
        var imei: String = ""
        var teachers: ArrayList<TeacherImeiDetail>? = null
    }

    /**
     * Declared beside LocationImeiDetail, not inside it, so it is referenced as
     * GetLocationIMEIDetailResponseModel.TeacherImeiDetail.
     */
    class TeacherImeiDetail : Serializable {
        var id: String = ""
        var imei: String = ""
        var name: String = ""
    }
}
