/*
 * Batch list reply with an id, a name and an Int student count for each batch, the count
 * defaulting to zero.
 */
package com.prilatia.ut.tarbiyah.model

import java.io.Serializable

class GetBatchiesListResponseModel : Serializable {

    var message: String = ""
    var status: String = ""
    var data: ArrayList<BatcheDetail>? = null

    class BatcheDetail : Serializable {
        var id: String = ""
        var batch: String = ""
        var total_students: Int = 0
    }
}
