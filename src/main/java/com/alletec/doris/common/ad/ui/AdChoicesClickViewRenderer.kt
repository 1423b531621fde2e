package com.alletec.doris.common.ad.ui

import com.alletec.doris.common.ad.sdk.AdvertBreakClip

/**
 * Renders the page behind an ad choices icon click (for example on TV, where no browser opens).
 */
fun interface AdChoicesClickViewRenderer {
    fun render(icon: AdvertBreakClip.VastIcon)
}
