/*
 * A Serializable month entry: id, name and a selected flag starting false.
 */
package com.prilatia.ut.tarbiyah.model.month

import java.io.Serializable

class Month : Serializable {
    var id = ""
    var name = ""
    var selected = false
}
