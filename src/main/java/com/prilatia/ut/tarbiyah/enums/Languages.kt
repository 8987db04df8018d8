/*
 * Supported languages, each pairing a locale code with a display name that toString returns.
 */
package com.prilatia.ut.tarbiyah.enums

enum class Languages (var value: String, var text: String) {

    URDU("ur", "Urdu"),
    TAMIL("tn", "Tamil");

    override fun toString(): String {
        return text
    }

}
