/*
 * A callback that receives the chosen language name when AskLanguageDialogFragment is submitted.
 */
package com.prilatia.ut.tarbiyah.ui.dialogs

interface AskLanguageSubmitListener {

    /**
     * Called with selectedLanguage just before the dialog dismisses.
     */
    fun onSubmit(value: String)
}
