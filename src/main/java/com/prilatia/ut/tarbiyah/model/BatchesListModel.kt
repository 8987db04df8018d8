/*
 * One batch name with a selection flag, empty and unselected by default.
 */
package com.prilatia.ut.tarbiyah.model

class BatchesListModel {

    var batchName: String = ""
    var isSelected: Boolean = false

}
