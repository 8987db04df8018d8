package com.prilatia.ut.tarbiyah.utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatAutoCompleteTextView

/**
 * AutoCompleteTextView for the multi-check location picker. The screen filters the list itself in
 * its TextWatcher and shows the chosen names in the hint, so the built-in filter always runs with
 * an empty query (the whole adapter list) and a picked row never replaces the typed text.
 */
class CustomAutoCompleteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.autoCompleteTextViewStyle
) : AppCompatAutoCompleteTextView(context, attrs, defStyleAttr) {

    override fun performFiltering(text: CharSequence?, keyCode: Int) {
        super.performFiltering("", keyCode)
    }

    override fun replaceText(text: CharSequence?) {
    }
}
