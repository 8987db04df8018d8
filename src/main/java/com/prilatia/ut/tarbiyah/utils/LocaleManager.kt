package com.prilatia.ut.tarbiyah.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * The language chosen in Settings (en, ur, ta), kept under _locale_key and applied to the
 * resources of the application and of each screen.
 */
object LocaleManager {

    private const val LANGUAGE_KEY = "_locale_key"

    fun setLocale(context: Context): Context {
        val language = AppPreference.getStringPreference(context, LANGUAGE_KEY)
        return updateResources(context, if (language.isEmpty()) "en" else language)
    }

    fun setNewLocale(context: Context, language: String): Context {
        AppPreference.setStringPreference(context, LANGUAGE_KEY, language)
        return updateResources(context, language)
    }

    private fun updateResources(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
        return context
    }
}
