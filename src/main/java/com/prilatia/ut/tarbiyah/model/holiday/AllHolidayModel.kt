/*
 * Status, message and the Holiday list in one Serializable object; all fields start empty.
 */
package com.prilatia.ut.tarbiyah.model.holiday

import java.io.Serializable

class AllHolidayModel : Serializable {

    var status: String = ""
    var message: String = ""
    var data: ArrayList<Holiday> = ArrayList()
}
