/*
 * Plays a source with client-side IMA ads when it has an ad tag, and through the base extension
 * when it has none. prepare wraps the content in an AdsMediaSource driven by a single
 * ImaCsaiAdsLoader that lives as long as the extension. The loader is handed the player at
 * construction and reports IMA's events and errors to one listener object. Stop only resets that
 * listener, so the loader and its IMA objects are kept; release frees both.
 */
package com.alletec.doris.ext.imacsai

import androidx.media3.common.AdViewProvider
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import com.alletec.doris.ExoDoris
import com.alletec.doris.entity.AdProvider
import com.alletec.doris.entity.AdType
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.Source
import com.alletec.doris.extension.AdvertExtension
import com.alletec.doris.extension.ad.BaseAdapter
import com.alletec.doris.service.ServiceContainer

/**
 * IMA client-side ads on a VOD source (or the ad player of a live stream): the source's ad tag (its
 * media item's ads configuration, else the pre-roll ad tag) is played through the IMA SDK in the
 * content's ad groups, and IMA's ad events go out as DorisAdEvents.
 */
@UnstableApi
class ExoDorisImaCsaiExtension(
    exoDoris: ExoDoris,
    serviceContainer: ServiceContainer,
    adViewProvider: AdViewProvider,
) : AdvertExtension(exoDoris, serviceContainer, AdType.IMA_CSAI, adViewProvider) {

    /**
     * Throws ClassCastException if adapter is not the ImaCsaiSessionAdapter type that
     * createAdapter returns.
     */
    @JvmField
    val sessionAdapter: ImaCsaiSessionAdapter = adapter as ImaCsaiSessionAdapter

    private val listener = ExoDorisImaCsaiListener(this)
    /**
     * setPlayer only stores the player here; the loader starts listening to it when AdsMediaSource
     * calls its start.
     */
    private val adsLoader = ImaCsaiAdsLoader(context, listener, listener).also { it.setPlayer(exoPlayer) }

    override fun createAdapter(): BaseAdapter = ImaCsaiSessionAdapter(this)

    override fun prepare(source: Source, playWhenReady: Boolean) {
        val mediaItem = source.mediaItem
        // A media item's own ads configuration wins: its tag is used even when the IMA properties
        // also carry a pre-roll tag.
        val adTagUri = mediaItem.localConfiguration?.adsConfiguration?.adTagUri
            ?: source.imaCsaiProperties?.preRollAdTagUri
        if (adTagUri == null) {
            super.prepare(source, playWhenReady)
            return
        }
        // The content item loses its ads configuration, so the content source is plain and ads
        // come only from the AdsMediaSource built below.
        val contentItem = mediaItem.buildUpon().setAdsConfiguration(null).build()
        val mediaSourceFactory = DefaultMediaSourceFactory(context)
        // The ad tag URI doubles as the ads id, which the loader stores in its AdPlaybackState;
        // the same factory also builds each ad's media from the item the loader publishes for it.
        exoPlayer.setMediaSource(
            AdsMediaSource(
                mediaSourceFactory.createMediaSource(contentItem),
                DataSpec(adTagUri),
                adTagUri,
                mediaSourceFactory,
                adsLoader,
                adViewProvider,
            ),
        )
        exoPlayer.prepare()
    }

    override fun isPlayingAd(): Boolean = exoPlayer.isPlayingAd

    override fun dispatchAdEvent(event: DorisAdEvent) {
        event.adProvider = AdProvider.IMA
        super.dispatchAdEvent(event)
    }

    override fun handleFirstTimeline() {
        sessionAdapter.onSessionPrepared()
    }

    override fun handleAdSkip() {
        adsLoader.skipAd()
    }

    /**
     * The loader is kept; only release frees it.
     */
    override fun handleStop() {
        listener.reset()
    }

    override fun handleRelease() {
        listener.reset()
        adsLoader.release()
    }
}
