/*
 * Status, message and the Datum list of requirement products; Serializable, so it fits in a
 * Bundle.
 */
package com.prilatia.ut.tarbiyah.model.raise_requirement

import java.io.Serializable

class AllRequireProductModel : Serializable {

    var status: String = ""
    var message: String = ""
    var data: ArrayList<Datum> = ArrayList()
}
