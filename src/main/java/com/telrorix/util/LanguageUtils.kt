/*
 * Converts language codes between two-letter and three-letter ISO forms with java.util.Locale,
 * building a reverse lookup map lazily on first use.
 */
package com.telrorix.util

import java.util.Locale

object LanguageUtils {

    private var languageMap: Map<String, String>? = null

    private fun initLanguageCodeMap() {
        languageMap = Locale.getISOLanguages()
            .map { Locale(it, "") }
            .associate { it.isO3Language to it.language }
    }

    fun toISO3Language(locale: String?): String? {
        if (locale == null) return null
        return try {
            // isO3Language can throw when no three-letter code exists, and that case is turned
            // into null.
            Locale(locale, "").isO3Language
        } catch (ex: Exception) {
            null
        }
    }

    fun toISO2Language(iso3Language: String?): String? {
        // Two-character input is returned unchanged, so "en" stays "en"; any other code is looked
        // up by its ISO3 key, and unknown codes give null.
        if (iso3Language?.length == 2) return iso3Language
        if (languageMap == null) {
            initLanguageCodeMap()
        }
        return if (iso3Language == null) null else languageMap?.get(iso3Language)
    }
}
