package com.prilatia.ut.tarbiyah.model

/**
 * A book language of languages.php; the spinner shows its name.
 */
class Language {

    var name: String = ""

    override fun toString(): String {
        return name
    }
}
