/*
 * Generic reply holding only a message and a status, both empty by default.
 */
package com.prilatia.ut.tarbiyah.model

class CommonResponseModel {

    var message: String = ""
    var status: String = ""
}
