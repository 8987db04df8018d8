package com.prilatia.ut.tarbiyah.model.finger_print_login

/**
 * The answer of fprint_login.php: the users linked to the device id that was sent.
 */
class FingerPrintLoginModel {

    var status: String = ""
    var message: String = ""
    var data: List<UserByFingerPrintDatum> = ArrayList()
}
