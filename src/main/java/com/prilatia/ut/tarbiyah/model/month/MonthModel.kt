package com.prilatia.ut.tarbiyah.model.month

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The in-app month list; its JSON key is "Month".
 */
class MonthModel : Serializable {
    @SerializedName("Month")
    var month: ArrayList<Month> = ArrayList()
}
