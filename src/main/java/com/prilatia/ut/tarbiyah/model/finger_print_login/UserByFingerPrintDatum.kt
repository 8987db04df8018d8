package com.prilatia.ut.tarbiyah.model.finger_print_login

import com.google.gson.annotations.SerializedName

/**
 * One user linked to the device; userType is teacher, supervisor or superadmin.
 */
class UserByFingerPrintDatum {

    var id: String = ""
    var name: String = ""
    @SerializedName("user_type")
    var userType: String = ""
    /**
     * Batch names of a teacher, or null for other users.
     */
    var batch: String? = null
}
