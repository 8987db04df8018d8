/*
 * Models a serializable response of status and message strings plus a nullable list of
 * location-teacher entries, each with a selection flag.
 */
package daar.ut.tarbiyah.model

import java.io.Serializable
import java.util.ArrayList

class GetLocationTeacherListResponseModel : Serializable {
    /**
     * Stays null until assigned, so callers must treat null apart from an empty list.
     */
    var data: ArrayList<LocationTeacherDetail>? = null
    var status: String = ""
    var message: String = ""

    class LocationTeacherDetail : Serializable {
        var isSelected: Boolean = false
        var id: String = ""
        var location: String = ""
        var name: String = ""
    }
}
