package com.prilatia.ut.tarbiyah.model

class BatchesListModel {

    var batcheName: String = ""
    /**
     * Starts unselected, and the name is never null.
     */
    var isSelected: Boolean = false

}
