package com.prilatia.ut.tarbiyah.model.raise_requirement

import java.io.Serializable

class Datum : Serializable {

    var id: String = ""
    var name: String = ""
    /**
     * Set on the device only: the quantity typed in the product's row, "" when none.
     */
    var quantity: String = ""
}
