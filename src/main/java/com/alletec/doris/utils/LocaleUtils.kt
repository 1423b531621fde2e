package com.alletec.doris.utils

import java.util.Locale

object LocaleUtils {
    /** The language part of a tag, lower case: "en-GB" and "en_us" give "en". */
    @JvmStatic
    fun languageCodePrefix(code: String): String =
        code.trim().split('-', '_').first().lowercase(Locale.ROOT)
}
