package com.prilatia.ut.tarbiyah.model.product

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Product : Serializable {
    var name = ""
    @SerializedName("product_code")
    var productCode = ""
    /**
     * Integer text, parsed with toInt() for the sale totals.
     */
    @SerializedName("sell_price")
    var sellPrice = ""

    /*Set on the client when the product is added to a sale.*/
    var quantity = ""
    var totalAmount = ""

    /**
     * The spinner shows the product name.
     */
    override fun toString(): String {
        return name
    }
}
