/*
 * Holds a quantity with height, chest and shoulder measurements, all kept as plain strings.
 */
package com.prilatia.ut.tarbiyah.model.raise_requirement

import java.io.Serializable

class ThobQuantity : Serializable {

    var thobQuantity: String = ""
    var thobHeight: String = ""
    var thobChest: String = ""
    var thobShoulder: String = ""
}
