/*
 * Builds the macro headers about the app and device that ad requests carry. The application
 * context and the TV check are fixed at construction, while every other value is read again on
 * each call.
 */
package com.galrefen.sdk.android.ads

import android.content.Context
import android.os.Build
import com.alletec.doris.common.ad.AdMacroHeadersProvider
import com.alletec.doris.utils.isTv
import com.galrefen.sdk.android.settings.PlayerSettings

/**
 * The app and device macros of ad requests: bundle id, app name and store URL, device type,
 * OS and version, make and model.
 */
class AdMacroHeadersProviderImpl(
    context: Context,
    private val settings: PlayerSettings,
) : AdMacroHeadersProvider {

    /**
     * Keeps the application context rather than the given one, so the provider holds no reference
     * to an activity.
     */
    private val appContext = context.applicationContext
    private val isTv = context.isTv()

    override fun getAdMacroHeaders(): Map<String, String> {
        // A LinkedHashMap keeps insertion order, so the headers come out in the order they are
        // added below.
        val headers = LinkedHashMap<String, String>()
        headers["CM-APP-BUNDLE"] = appContext.packageName
        // The app name and store URL are added only when non-empty; a blank label or a null or
        // empty store URL leaves the header out instead of sending it empty.
        appContext.applicationInfo.loadLabel(appContext.packageManager).toString().takeIf { it.isNotEmpty() }
            ?.let { headers["CM-APP-NAME"] = it }
        settings.appStoreUrl?.takeIf { it.isNotEmpty() }?.let { headers["CM-APP-STOREURL"] = it }
        headers["CM-DVC-TYPE"] = if (isTv) "tv" else "mobile"
        headers["CM-DVC-OS"] = "android"
        // The build fields fall back to an empty string, so these three headers are always
        // present.
        headers["CM-DVC-OSV"] = Build.VERSION.RELEASE ?: ""
        headers["CM-DVC-MAKE"] = Build.MANUFACTURER ?: ""
        headers["CM-DVC-MODEL"] = Build.MODEL ?: ""
        return headers
    }
}
