/*
 * Status, message and the Product list, each field starting empty.
 */
package com.prilatia.ut.tarbiyah.model.product

import java.io.Serializable

/**
 * Reply of plist.php.
 */
class AllProductModel : Serializable {
    var status = ""
    var message = ""
    var data: List<Product> = ArrayList()
}
