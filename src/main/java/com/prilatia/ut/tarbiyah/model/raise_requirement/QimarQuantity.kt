/*
 * Two text fields, a quantity and an age, kept together as one Serializable entry.
 */
package com.prilatia.ut.tarbiyah.model.raise_requirement

import java.io.Serializable

class QimarQuantity : Serializable {

    var qimarQuantity: String = ""
    var qimarAge: String = ""
}
