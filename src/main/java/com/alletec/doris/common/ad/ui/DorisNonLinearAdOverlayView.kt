/*
 * Pause-ad overlay: a FrameLayout over the player that starts hidden. Call setAdGlobalSettings
 * first, since preload and show both check its pause-ads flag and use default settings until then.
 * show stores the clip, sizes and loads its image and refreshes the learn-more button, while hide
 * drops the clip. The button's visibility depends on three inputs (the enabled flag, the clip's
 * click-through URL and the hide-UI setting) and is recomputed in updateLearnMore.
 */
package com.alletec.doris.common.ad.ui

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alletec.doris.common.ad.AdGlobalSettings
import com.alletec.doris.common.ad.R
import com.alletec.doris.common.ad.sdk.AdvertNonLinearClip
import com.alletec.doris.utils.dpToPx
import com.alletec.doris.utils.openClickThroughUrl
import com.bumptech.glide.Glide

/**
 * The pause ad overlay: a non-linear ad's image in the middle of the player while content is
 * paused, with "learn more" at the top end opening the ad's click-through.
 */
@SuppressLint("ViewConstructor")
class DorisNonLinearAdOverlayView(parent: ViewGroup) : FrameLayout(parent.context) {

    /**
     * Default-built settings until setAdGlobalSettings is called.
     */
    private var adGlobalSettings: AdGlobalSettings = AdGlobalSettings.Builder().build()
    /**
     * The clip on screen, or null while hidden; the learn-more click reads its URL at click time.
     */
    private var clip: AdvertNonLinearClip? = null
    private var learnMoreEnabled = true

    private val imageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
        adjustViewBounds = true
    }

    private val learnMoreView = TextView(context).apply {
        setText(R.string.doris_ad_learn_more)
        isClickable = true
        isFocusable = true
        // When there is no clip or no URL, for example after hide, a click does nothing.
        setOnClickListener { clip?.clickThroughUrl?.let { context.openClickThroughUrl(it) } }
    }

    init {
        visibility = View.GONE
        // The image is centred and learn more sits at the top end; the margin setters below change
        // only learn more's params.
        addView(imageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(learnMoreView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }

    fun setAdGlobalSettings(adGlobalSettings: AdGlobalSettings?) {
        // A null argument restores the default settings.
        this.adGlobalSettings = adGlobalSettings ?: AdGlobalSettings.Builder().build()
        // A null label keeps the current text rather than restoring the built-in string.
        adGlobalSettings?.adLabels?.learnMoreLabel?.let { learnMoreView.text = it }
    }

    /** Fetches the clip's image ahead of a pause so it shows at once. */
    fun preload(clip: AdvertNonLinearClip?) {
        val url = clip?.resourceUrl
        // Preloading happens only under the same conditions that show checks, so no image is
        // fetched that could never be shown.
        if (adGlobalSettings.isPauseAdsEnabled && !url.isNullOrEmpty()) {
            Glide.with(this).load(url).preload()
        }
    }

    /** Shows the clip, when pause ads are enabled and the clip has an image. */
    fun show(clip: AdvertNonLinearClip?) {
        val url = clip?.resourceUrl
        // Either a disabled flag or a clip without an image hides the overlay, so the previous
        // clip is not left showing.
        if (!adGlobalSettings.isPauseAdsEnabled || url.isNullOrEmpty()) {
            hide()
            return
        }
        this.clip = clip
        // The cast holds because init added imageView with FrameLayout params; for example, a
        // width of 300 goes through dpToPx, while 0 wraps the content.
        imageView.layoutParams = (imageView.layoutParams as LayoutParams).apply {
            width = if (clip.width > 0) context.dpToPx(clip.width) else LayoutParams.WRAP_CONTENT
            height = if (clip.height > 0) context.dpToPx(clip.height) else LayoutParams.WRAP_CONTENT
        }
        Glide.with(this).load(url).into(imageView)
        // This must come after clip is assigned, because updateLearnMore reads the clip's
        // click-through URL.
        updateLearnMore()
        visibility = View.VISIBLE
    }

    fun hide() {
        clip = null
        visibility = View.GONE
    }

    fun setLearnMoreEnabled(enabled: Boolean) {
        learnMoreEnabled = enabled
        updateLearnMore()
    }

    fun setLearnMoreButtonEndMargin(marginPx: Int) {
        learnMoreView.layoutParams = (learnMoreView.layoutParams as LayoutParams).apply { marginEnd = marginPx }
    }

    fun setLearnMoreTopMargin(marginPx: Int) {
        learnMoreView.layoutParams = (learnMoreView.layoutParams as LayoutParams).apply { topMargin = marginPx }
    }

    private fun updateLearnMore() {
        // For example, enabled with a URL and hideAdUiElements false gives VISIBLE; if any one of
        // these fails, it gives GONE.
        val canOpen = learnMoreEnabled && !clip?.clickThroughUrl.isNullOrEmpty() && !adGlobalSettings.hideAdUiElements
        learnMoreView.visibility = if (canOpen) View.VISIBLE else View.GONE
    }
}
