/*
 * Picks the display title for a skip marker by trying three sources in order. First it looks for
 * an entry in the marker's localizations that matches the configured language tag, exactly or by
 * prefix. Next it uses the marker's own non-blank title. Last it looks up a translation with a
 * fixed key chosen by the marker type.
 */
package com.alletec.doris.ui.view.viewmodels.immutable

import com.alletec.doris.ui.entity.marker.SkipMarker
import com.alletec.doris.ui.view.viewmodels.base.BaseViewModel
import com.alletec.doris.utils.LocaleUtils
import java.util.Locale

class SkipMarkerViewModel @JvmOverloads constructor(
    private val translations: TranslationViewModel = TranslationViewModel(),
    private val languageCode: String? = Locale.getDefault().toLanguageTag()
) : BaseViewModel() {

    fun localizedTitle(marker: SkipMarker): String {
        return matchingLocalization(marker)
            ?: marker.title?.takeIf { it.isNotBlank() }
            ?: translations.get(getTranslationKey(marker.type))
    }

    private fun matchingLocalization(marker: SkipMarker): String? {
        val localizations = marker.titleLocalizations
        if (localizations.isNullOrEmpty()) return null
        // A null or blank language code skips the localizations entirely, so the marker title or
        // the type translation is used.
        val code = languageCode ?: return null
        if (code.isBlank()) return null

        // An exact tag match wins over the prefix scan below, but a blank value falls through to
        // that scan.
        localizations[code]?.takeIf { it.isNotBlank() }?.let { return it }

        val expectedPrefix = LocaleUtils.languageCodePrefix(code)
        // Takes the first entry whose prefix matches, in the map's iteration order. If that
        // entry's value is blank, the result is null and no later entry is tried.
        return localizations.entries.firstOrNull { (entryCode, _) ->
            LocaleUtils.languageCodePrefix(entryCode) == expectedPrefix
        }?.value?.takeIf { it.isNotBlank() }
    }

    private fun getTranslationKey(type: SkipMarker.Type): String {
        return when (type) {
            SkipMarker.Type.INTRO -> "skipIntro"
            SkipMarker.Type.CREDITS -> "skipCredits"
            SkipMarker.Type.RECAP -> "skipRecap"
            SkipMarker.Type.CUSTOM -> "skipCustom"
        }
    }
}
