/*
 * Serializable teacher record, including nested batch entries, so it can be passed whole between
 * components; Gson fills the fields from JSON.
 */
package com.prilatia.ut.tarbiyah.model.supervisor.teacher

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class TeacherDatum : Serializable {
    var id = ""
    var sup_id = ""
    var name = ""
    var username = ""
    var location = ""
    var password = ""
    var registerTime = ""

    /**
     * Gson reads this value from either the teacher_photo key or the photo key.
     */
    @SerializedName(value = "teacher_photo", alternate = arrayOf("photo"))
    @Expose
    val teacher_photo: String? = null

    @Expose
    @SerializedName("blood_group")
    val bloodGroup: String? = null

    var batch: ArrayList<BatchDetail>? = null

    class BatchDetail : Serializable {
        var batch = ""
        var id = ""
    }
}
