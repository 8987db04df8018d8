/*
 * One holiday: a detail text and a date range read from the JSON keys date_from and date_to.
 */
package com.prilatia.ut.tarbiyah.model.holiday

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Holiday : Serializable {

    var detail: String = ""
    @SerializedName("date_from")
    var dateFrom: String = ""
    @SerializedName("date_to")
    var dateTo: String = ""
}
