/*
 * Batch list reply whose data is plain batch names, null when absent.
 */
package com.prilatia.ut.tarbiyah.model

import java.io.Serializable

class GetBatchesListResponseModel : Serializable {

    var status: String = ""
    var message: String = ""
    var data: ArrayList<String>? = null
}
