package com.prilatia.ut.tarbiyah.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The signed-in user's profile from user_info.php; read by plain Gson and by the app's
 * Expose-only Gson, so each field names its key.
 */
class UserModel {

    @Expose
    @SerializedName("name")
    var name: String = ""

    @Expose
    @SerializedName("image_url")
    var imageUrl: String = ""
}
