/*
 * Organization list reply whose data holds one OrganizationData per organization, with status and
 * message alongside.
 */
package com.prilatia.ut.tarbiyah.model

import java.io.Serializable

class GetAllOrganizationResponseModel : Serializable {

    var message: String = ""
    var status: String = ""
    var data: ArrayList<OrganizationData>? = null


    /**
     * Every field is a String, fees and dates included, so arithmetic or date handling needs
     * parsing first.
     */
    class OrganizationData : Serializable {

        var id: String = ""
        var org_name: String = ""
        var org_address: String = ""
        var username: String = ""
        var location: String = ""
        var email: String = ""
        var contact: String = ""
        var wholiday: String = ""
        var admission_fee: String = ""
        var monthly_fee: String = ""
        var date: String = ""
        var password: String = ""
    }
}
