/*
 * Turns raw language codes such as "en-us", "eng_GB" or "de" into readable labels, canonical
 * two-letter codes and match decisions. Each public method first splits the code with
 * extractLanguageRegionVariant, then maps the language part through normalizeLanguageCode, which
 * looks it up in ISO tables built from the JVM's locale data at construction. The replaceable
 * config decides which language labels are shown in, whether region and variant are kept, and
 * which LabelGenerator writes the text. Config itself is immutable, so its with-methods return
 * copies that must be assigned back to config.
 */
package com.alletec.doris.service

import com.alletec.doris.utils.TextUtils
import java.util.Locale

class LocalizationService(var config: Config) {

    class Config @JvmOverloads constructor(
        val displayLanguageType: DisplayLanguageType = DisplayLanguageType.STATIC,
        val displayLanguage: String = Locale.getDefault().getLanguage(),
        val includeRegion: Boolean = true,
        val labels: Map<LabelKey, String> = emptyMap(),
        val labelGenerator: LabelGenerator = LabelGenerator.Default_2
    ) {
        enum class DisplayLanguageType {
            STATIC,
            DYNAMIC,
        }

        enum class LabelKey(val fallback: String) {
            OFF(fallback = "Off"),
            UND(fallback = "Undetermined"),
        }

        /**
         * Uses the configured override when present, otherwise the enum's fallback, so OFF gives
         * "Off" when labels is empty.
         */
        fun label(key: LabelKey): String {
            return labels[key] ?: key.fallback
        }

        fun withDisplayLanguageType(type: DisplayLanguageType) =
            Config(
                type,
                displayLanguage,
                includeRegion,
                labels,
                labelGenerator,
            )

        fun withDisplayLanguage(language: String) =
            Config(
                displayLanguageType,
                language,
                includeRegion,
                labels,
                labelGenerator,
            )

        fun withIncludeRegion(include: Boolean) =
            Config(
                displayLanguageType,
                displayLanguage,
                include,
                labels,
                labelGenerator,
            )

        fun withLabels(labels: Map<LabelKey, String>) =
            Config(
                displayLanguageType,
                displayLanguage,
                includeRegion,
                labels,
                labelGenerator,
            )

        fun withLabelGenerator(generator: LabelGenerator) =
            Config(
                displayLanguageType,
                displayLanguage,
                includeRegion,
                labels,
                generator,
            )
    }

    interface LabelGenerator {
        fun generateLabel(labelLanguageLocale: Locale, displayLanguageLocale: Locale): String

        object Default : LabelGenerator {
            override fun generateLabel(labelLanguageLocale: Locale, displayLanguageLocale: Locale): String {
                // For example, Locale("de") shown in an English locale yields "German".
                return labelLanguageLocale.getDisplayName(displayLanguageLocale)
            }
        }

        companion object {
            /**
             * Exposes Default as a static field for Java callers, and is the generator a Config
             * uses when none is given.
             */
            @JvmField
            val Default_2 = Default
        }
    }

    fun getLocalizedLanguageLabel(rawLanguageCode: String): String {
        val (rawLanguage, region, variant) = extractLanguageRegionVariant(rawLanguageCode)
        val normalizedLanguageCodeName = normalizeLanguageCode(rawLanguage)

        // A variant is kept only together with a region, and both only when includeRegion is set.
        // If the language cannot be normalized, the Locale is built from the whole raw string
        // instead.
        val labelLanguageLocale = normalizedLanguageCodeName?.let {
            when {
                config.includeRegion && region != null && variant != null -> Locale(it, region, variant)
                config.includeRegion && region != null -> Locale(it, region)
                else -> Locale(it)
            }
        } ?: Locale(rawLanguageCode)

        // DYNAMIC renders each language in itself, so "fr" is labelled in French. STATIC parses
        // config.displayLanguage again on every call.
        val displayLanguageLocale = when(config.displayLanguageType) {
            Config.DisplayLanguageType.DYNAMIC -> labelLanguageLocale
            Config.DisplayLanguageType.STATIC -> parseLocale(config.displayLanguage, config.includeRegion)
        }
        return config.labelGenerator.generateLabel(labelLanguageLocale, displayLanguageLocale)
    }

    @JvmOverloads
    fun getCanonicalLanguageCode(rawLanguageCode: String?, includeRegion: Boolean = false): String? {
        if (rawLanguageCode == null) {
            return null
        }
        val (raw, region, _) = extractLanguageRegionVariant(rawLanguageCode)
        val normalized = normalizeLanguageCode(raw)

        // For example, "eng_gb" with includeRegion splits into "eng" and "gb", normalizes to "en"
        // and returns "en-GB". An unknown language returns null even when a region is present.
        return if (includeRegion && normalized != null && region != null) {
            "$normalized-${region.uppercase()}"
        } else {
            normalized
        }
    }

    fun isMatch(languageCode1: String?, languageCode2: String?): Boolean {
        // If either code has no canonical form, the raw strings are compared with
        // TextUtils.equalsIgnoreCase instead.
        val canonicalLanguageCode1 = getCanonicalLanguageCode(languageCode1, true)
            ?: return TextUtils.equalsIgnoreCase(languageCode1, languageCode2)
        val canonicalLanguageCode2 = getCanonicalLanguageCode(languageCode2, true)
            ?: return TextUtils.equalsIgnoreCase(languageCode1, languageCode2)

        // Regions are compared only when both codes carry one. "en-US" vs "en-GB" is false, but
        // "en-US" vs "eng" compares "en" with "en" and is true.
        return when {
            canonicalLanguageCode1.contains('-') && canonicalLanguageCode2.contains('-') ->
                canonicalLanguageCode1 == canonicalLanguageCode2
            else ->
                canonicalLanguageCode1.split('-').first() == canonicalLanguageCode2.split('-').first()
        }
    }

    private fun parseLocale(from: String, includeRegion: Boolean): Locale {
        val (language, region, variant) = extractLanguageRegionVariant(from)

        return if (includeRegion) {
            // Missing region or variant becomes an empty string.
            Locale(language, region ?: "", variant ?: "")
        } else {
            Locale(language)
        }
    }

    /**
     * Extracts language, region and variant from string with format language-region-variant or language_region_variant
     */
    private fun extractLanguageRegionVariant(from: String): Triple<String, String?, String?> {
        // Lowercasing makes the region lowercase, which getCanonicalLanguageCode uppercases again.
        // split always yields at least one element, so parts[0] exists: empty input gives "".
        // Parts after the third are ignored.
        val parts = from.lowercase()
            .split("-", "_")
        val language = parts[0]
        val region = parts.getOrNull(1)
        val variant = parts.getOrNull(2)
        return Triple(language, region, variant)
    }

    private fun normalizeLanguageCode(languageCode: String?): String? {
        if (languageCode == null) {
            return null
        }
        // Empty input passes through as "" rather than null.
        if (languageCode.equals("", ignoreCase = true)) {
            return ""
        }
        return when {
            // Two-letter codes are kept only if they are known ISO 639-1 codes. Three-letter codes
            // are mapped through the table and give null when unknown. Any other length gives
            // null.
            languageCode.length == 2 && languageListISO1.contains(languageCode) -> {
                languageCode
            }
            languageCode.length == 3 -> {
                languageMapISO2ToISO1[languageCode]
            }
            else -> {
                null
            }
        }
    }

    private val languageMapISO2ToISO1: HashMap<String, String>
    private val languageListISO1: HashSet<String>

    /**
     * Each ISO language gets an entry keyed by its three-letter form, so "de" stores "deu" ->
     * "de", and also a set entry under "de".
     */
    init {
        val languages = Locale.getISOLanguages()
        languageMapISO2ToISO1 = HashMap(languages.size)
        languageListISO1 = HashSet()
        for (lang in languages) {
            val loc = Locale(lang, "")
            languageMapISO2ToISO1[loc.isO3Language] = loc.language
            languageListISO1.add(loc.language)
        }
    }
}
