package com.alletec.doris.common.ad.ui

import android.view.ViewGroup
import androidx.media3.common.AdViewProvider

/** Makes the ad overlay and places it over the player's ad view group. */
object DorisAdOverlayFactory {

    /**
     * Creates an overlay filling [adViewGroup] and adds it there. [csai] picks the client-side
     * overlay, otherwise the server-side one.
     */
    @JvmStatic
    @JvmOverloads
    fun createAdOverlayView(adViewGroup: ViewGroup, csai: Boolean = false): DorisAdOverlayView {
        val mode = if (csai) AdOverlayMode.CSAI else AdOverlayMode.SSAI
        return DorisAdOverlayView(adViewGroup, mode).also {
            adViewGroup.addView(
                it,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
            )
        }
    }

    /** Creates an overlay in the provider's ad view group (server-side ads). */
    @JvmStatic
    fun createAdOverlayView(adViewProvider: AdViewProvider): DorisAdOverlayView =
        createAdOverlayView(checkNotNull(adViewProvider.adViewGroup) { "No view group for the ads" })

    /** Creates the pause ad overlay filling [parent] and adds it there. */
    @JvmStatic
    fun createNonLinearAdOverlayView(parent: ViewGroup): DorisNonLinearAdOverlayView =
        DorisNonLinearAdOverlayView(parent).also {
            parent.addView(
                it,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
            )
        }
}
