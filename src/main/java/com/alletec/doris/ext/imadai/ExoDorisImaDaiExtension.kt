/*
 * Runs a source through IMA dynamic ad insertion when it has DAI properties, and through the base
 * extension otherwise. prepare creates an ExoDorisImaDaiWrapper with this extension as its
 * listener. The wrapper's callbacks then set the player's media item from the stream URL, report
 * errors, and turn IMA events into session updates on the ImaDaiSessionAdapter and into
 * DorisAdEvents. The source is held from prepare until stop or release, and both the stream URL
 * and the error fallback need it.
 */
package com.alletec.doris.ext.imadai

import androidx.media3.common.AdViewProvider
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import com.alletec.doris.ExoDoris
import com.alletec.doris.entity.AdProvider
import com.alletec.doris.entity.AdType
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.Source
import com.alletec.doris.ext.imacsai.newUnknownEvent
import com.alletec.doris.ext.imacsai.toAdBreakEnded
import com.alletec.doris.ext.imacsai.toAdBreakStarted
import com.alletec.doris.ext.imacsai.toAdClicked
import com.alletec.doris.ext.imacsai.toAdEnded
import com.alletec.doris.ext.imacsai.toAdError
import com.alletec.doris.ext.imacsai.toAdFirstQuartile
import com.alletec.doris.ext.imacsai.toAdLoaded
import com.alletec.doris.ext.imacsai.toAdMidpoint
import com.alletec.doris.ext.imacsai.toAdPaused
import com.alletec.doris.ext.imacsai.toAdResumed
import com.alletec.doris.ext.imacsai.toAdSkipped
import com.alletec.doris.ext.imacsai.toAdStarted
import com.alletec.doris.ext.imacsai.toAdTapped
import com.alletec.doris.ext.imacsai.toAdThirdQuartile
import com.alletec.doris.extension.AdvertExtension
import com.alletec.doris.extension.ad.BaseAdapter
import com.alletec.doris.service.ServiceContainer
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType
import com.google.ads.interactivemedia.v3.api.StreamRequest

/**
 * IMA dynamic ad insertion: the source's stream is asked of IMA (its DAI properties), the stream
 * IMA answers with (ads stitched in) plays in place of the source's URL, IMA's cue points become
 * the session's breaks and its ad events go out as DorisAdEvents. When IMA fails before a stream
 * was had, the source's own URL plays, without ads.
 */
@UnstableApi
class ExoDorisImaDaiExtension(
    exoDoris: ExoDoris,
    serviceContainer: ServiceContainer,
    adViewProvider: AdViewProvider,
) : AdvertExtension(exoDoris, serviceContainer, AdType.IMA_DAI, adViewProvider), ExoDorisImaDaiWrapper.Listener {

    /**
     * Throws ClassCastException if adapter is not the ImaDaiSessionAdapter type that createAdapter
     * returns.
     */
    @JvmField
    val sessionAdapter: ImaDaiSessionAdapter = adapter as ImaDaiSessionAdapter

    /**
     * Replaced on each DAI prepare and dropped on stop and release.
     */
    private var wrapper: ExoDorisImaDaiWrapper? = null
    /**
     * Needed by the stream URL and the error fallback; null after stop or release.
     */
    private var source: Source? = null

    override fun createAdapter(): BaseAdapter = ImaDaiSessionAdapter(this)

    override fun prepare(source: Source, playWhenReady: Boolean) {
        val properties = source.imaDaiProperties ?: return super.prepare(source, playWhenReady)
        this.source = source
        // A wrapper from an earlier prepare is released before the new request.
        wrapper?.release()
        // Any content type other than DASH is requested as HLS.
        val format = if (source.contentType == C.CONTENT_TYPE_DASH) StreamRequest.StreamFormat.DASH else StreamRequest.StreamFormat.HLS
        // Throws IllegalStateException when there is no view group for IMA.
        wrapper = ExoDorisImaDaiWrapper(context, exoPlayer, checkNotNull(adViewProvider.adViewGroup), this)
            .also { it.requestStream(properties, format) }
    }

    /** The source's media item (DRM, subtitles) with IMA's stream URL. */
    override fun onStreamUrl(url: String) {
        val source = source ?: return
        exoPlayer.setMediaItem(source.mediaItem.buildUpon().setUri(url).build())
        // playWhenReady is left as it stands.
        exoPlayer.prepare()
    }

    override fun onAdError(event: AdErrorEvent) {
        // The error is reported with no ad event, so its ids are null.
        dispatchAdEvent(null.toAdError(event.error))
        val source = source
        // No media item yet means no stream URL was set, so the source's own URL plays instead;
        // once a stream plays, an error is only reported.
        if (source != null && exoPlayer.mediaItemCount == 0) {
            super.prepare(source, exoPlayer.playWhenReady)
        }
    }

    override fun onAdEvent(event: AdEvent) {
        // Read once, so every branch uses the same stream id.
        val streamId = wrapper?.streamId
        when (event.type) {
            AdEventType.CUEPOINTS_CHANGED -> sessionAdapter.onCuePointChange(streamId, wrapper?.allCuePoints)
            AdEventType.LOADED -> {
                sessionAdapter.updateStateOnAdLoaded(streamId, event)
                dispatchAdEvent(event.toAdLoaded())
            }
            AdEventType.AD_BREAK_STARTED -> dispatchAdEvent(event.toAdBreakStarted())
            AdEventType.STARTED -> {
                sessionAdapter.updateStateOnAdStart(event)
                // The cast holds because toAdStarted only returns AdStarted; the copy swaps the
                // fixed IMA_CSAI type for this extension's type.
                val adInfo = (event.toAdStarted() as DorisAdEvent.AdStarted).adInfo
                dispatchAdEvent(DorisAdEvent.AdStarted(adInfo?.copy(adType = adType)))
            }
            // Completed and skipped both end the current ad in the session.
            AdEventType.COMPLETED -> {
                sessionAdapter.updateStateOnAdEnd()
                dispatchAdEvent(event.toAdEnded())
            }
            AdEventType.SKIPPED -> {
                sessionAdapter.updateStateOnAdEnd()
                dispatchAdEvent(event.toAdSkipped())
            }
            AdEventType.AD_BREAK_ENDED -> {
                // The break-ended event goes out before the session update.
                dispatchAdEvent(event.toAdBreakEnded())
                sessionAdapter.updateStateOnBreakEnd()
            }
            AdEventType.FIRST_QUARTILE -> dispatchAdEvent(event.toAdFirstQuartile())
            AdEventType.MIDPOINT -> dispatchAdEvent(event.toAdMidpoint())
            AdEventType.THIRD_QUARTILE -> dispatchAdEvent(event.toAdThirdQuartile())
            AdEventType.PAUSED -> dispatchAdEvent(event.toAdPaused())
            AdEventType.RESUMED -> dispatchAdEvent(event.toAdResumed())
            AdEventType.CLICKED -> dispatchAdEvent(event.toAdClicked())
            AdEventType.TAPPED -> dispatchAdEvent(event.toAdTapped())
            // Progress events are dropped; types not listed go out as Unknown.
            AdEventType.AD_PROGRESS -> Unit
            else -> dispatchAdEvent(newUnknownEvent())
        }
    }

    /**
     * Every event leaving this extension is marked as IMA, errors included.
     */
    override fun dispatchAdEvent(event: DorisAdEvent) {
        event.adProvider = AdProvider.IMA
        super.dispatchAdEvent(event)
    }

    override fun handleFirstTimeline() {
        // Null when the source was prepared without DAI properties.
        sessionAdapter.onSessionPrepared(wrapper)
    }

    /** Stitched ads can't be skipped through IMA. */
    override fun handleAdSkip() {}

    /** A stream answer that comes after a stop must not prepare the player again. */
    override fun handleStop() = handleRelease()

    override fun handleRelease() {
        wrapper?.release()
        wrapper = null
        source = null
    }
}
