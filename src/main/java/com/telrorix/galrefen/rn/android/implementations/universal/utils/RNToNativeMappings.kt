/*
 * Converts the generated React Native bridge types into the native player's types through
 * `toNative` extension functions. Enum mappings use exhaustive `when` blocks, so adding a bridge
 * constant fails compilation until it is mapped. Composite types call the nested mappers for their
 * fields. Plugin conversion builds factory lambdas that capture the `Context` and only create
 * overlay views when they are invoked. `copyFrom` rebuilds load data around a different source.
 */
package com.telrorix.galrefen.rn.android.implementations.universal.utils

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import androidx.media3.common.endeavor.LimitedSeekRange
import androidx.media3.common.util.UnstableApi
import com.telrorix.galrefen.rn.android.generated.types.RNBandwidthPolicy
import com.telrorix.galrefen.rn.android.generated.types.RNBandwidthPolicyMode
import com.telrorix.galrefen.rn.android.generated.types.RNBeaconCollectionRelation
import com.telrorix.galrefen.rn.android.generated.types.RNBeaconCollectionType
import com.telrorix.galrefen.rn.android.generated.types.RNBeaconContext
import com.telrorix.galrefen.rn.android.generated.types.RNBeaconViewType
import com.telrorix.galrefen.rn.android.generated.types.RNLimitedSeekableRange
import com.telrorix.galrefen.rn.android.generated.types.RNLoadData
import com.telrorix.galrefen.rn.android.generated.types.RNNowPlaying
import com.telrorix.galrefen.rn.android.generated.types.RNPlayerViewDisplayType
import com.telrorix.galrefen.rn.android.generated.types.RNPluginComponent
import com.telrorix.galrefen.rn.android.generated.types.RNPlugins
import com.telrorix.galrefen.rn.android.generated.types.RNSmartSubtitleMapping
import com.telrorix.galrefen.rn.android.generated.types.RNSubtitleLanguage
import com.telrorix.galrefen.rn.android.generated.types.RNSubtitleLanguageType
import com.telrorix.galrefen.rn.android.generated.types.RNWatchContext
import com.telrorix.galrefen.rn.android.generated.types.RNWatchContextType
import com.telrorix.galrefen.rn.android.implementations.universal.overlay.RNOverlayViewNewArch
import com.alletec.doris.datasaver.BandwidthPolicy
import com.alletec.doris.entity.SmartSubtitleMapping
import com.alletec.doris.service.BeaconService
import com.alletec.doris.sourceresolver.WatchContext
import com.alletec.doris.ui.entity.program.NowPlayingInfo
import com.alletec.doris.ui.plugins.ExpandedOverlayPluginComponent
import com.alletec.doris.ui.plugins.ExternalPlugins
import com.alletec.doris.ui.plugins.OverlayButton
import com.alletec.doris.ui.plugins.SideOverlayPluginComponent
import com.alletec.doris.ui.view.overlay.base.IOverlayContentView
import com.alletec.doris.ui.view.viewmodels.state.DisplayType
import kotlin.math.roundToInt
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * The audio language is reduced to its code. Preferred subtitle languages are mapped one by one in
 * their original order and stored in a mutable list.
 */
fun RNSmartSubtitleMapping.toNative() =
    SmartSubtitleMapping(
        audioLanguage = audioLanguage.code,
        preferredSubtitleLanguages = preferredSubtitleLanguages.map { it.toNative() }.toMutableList(),
    )

fun RNSubtitleLanguage.toNative() =
    SmartSubtitleMapping.SubtitleLanguage(
        code = code,
        kind = kind.toNative(),
    )

fun RNSubtitleLanguageType.toNative(): SmartSubtitleMapping.KindType =
    when (this) {
        RNSubtitleLanguageType.CAPTIONS -> SmartSubtitleMapping.KindType.CAPTIONS
        // The native constant is singular (SUBTITLE), unlike the bridge name.
        RNSubtitleLanguageType.SUBTITLES -> SmartSubtitleMapping.KindType.SUBTITLE
    }

/**
 * Only WATCHLIST becomes the dedicated watchlist subtype, which also carries the owner. A null
 * owner becomes an empty string. PLAYLIST and SEASON fall to the generic context.
 */
fun RNWatchContext.toNative(): WatchContext =
    when (this.type) {
        RNWatchContextType.WATCHLIST ->
            WatchContext.WatchlistContext(
                contextId = this.id,
                ownerExternalId = this.ownerExternalId ?: "",
            )

        else ->
            WatchContext(
                contextType = this.type.toNative(),
                contextId = this.id,
            )
    }

fun RNWatchContextType.toNative(): WatchContext.ContextType =
    when (this) {
        RNWatchContextType.PLAYLIST -> WatchContext.ContextType.PLAYLIST
        RNWatchContextType.WATCHLIST -> WatchContext.ContextType.WATCHLIST
        RNWatchContextType.SEASON -> WatchContext.ContextType.SEASON
    }

/**
 * A null relation trace stays null and is not turned into an empty list.
 */
fun RNBeaconContext.toNative(): BeaconService.BeaconContext =
    BeaconService.BeaconContext(
        viewType = viewType.toNative(),
        collectionRelationsTrace = relationTrace?.map { it.toNative() },
    )

fun RNBeaconViewType.toNative(): BeaconService.BeaconContextType =
    when (this) {
        RNBeaconViewType.STANDARD -> BeaconService.BeaconContextType.STANDARD
        RNBeaconViewType.HERO_PREVIEW -> BeaconService.BeaconContextType.HERO_PREVIEW
        RNBeaconViewType.BUCKET_PREVIEW -> BeaconService.BeaconContextType.BUCKET_PREVIEW
    }

/**
 * Collection relations reuse the generic watch context, but their type set also includes SERIES,
 * which the watch-context type lacks.
 */
fun RNBeaconCollectionRelation.toNative() =
    WatchContext(
        contextType = this.type.toNative(),
        contextId = this.id,
    )

fun RNBeaconCollectionType.toNative(): WatchContext.ContextType =
    when (this) {
        RNBeaconCollectionType.PLAYLIST -> WatchContext.ContextType.PLAYLIST
        RNBeaconCollectionType.WATCHLIST -> WatchContext.ContextType.WATCHLIST
        RNBeaconCollectionType.SEASON -> WatchContext.ContextType.SEASON
        RNBeaconCollectionType.SERIES -> WatchContext.ContextType.SERIES
    }

/**
 * Each bound is taken as seconds and truncated to whole milliseconds, so 12.5 becomes 12500 and
 * 1.0009 becomes 1000. A missing start or end bound is passed as -Long.MAX_VALUE.
 */
@UnstableApi
fun RNLimitedSeekableRange.toNative(): LimitedSeekRange =
    LimitedSeekRange.create(
        start?.toDuration(DurationUnit.SECONDS)?.inWholeMilliseconds ?: -Long.MAX_VALUE,
        end?.toDuration(DurationUnit.SECONDS)?.inWholeMilliseconds ?: -Long.MAX_VALUE,
    )

/**
 * The threshold is narrowed with `toInt()`.
 */
fun RNBandwidthPolicy.toNative(): BandwidthPolicy = BandwidthPolicy(mode = mode.toNative(), threshold = threshold.toInt())

fun RNBandwidthPolicyMode.toNative(): BandwidthPolicy.Mode =
    when (this) {
        // UNLIMITED is mapped to HIGHER_BANDWIDTH, the only case where the names differ.
        RNBandwidthPolicyMode.UNLIMITED -> BandwidthPolicy.Mode.HIGHER_BANDWIDTH
        RNBandwidthPolicyMode.DATA_SAVER -> BandwidthPolicy.Mode.DATA_SAVER
        RNBandwidthPolicyMode.AUTO -> BandwidthPolicy.Mode.AUTO
    }

/**
 * The start and end dates are narrowed with `toLong()`. A missing date is passed as
 * -Long.MAX_VALUE. Episode info becomes the secondary title.
 */
fun RNNowPlaying.toNative() =
    NowPlayingInfo(
        title = title,
        startDate = startDate?.toLong() ?: -Long.MAX_VALUE,
        endDate = endDate?.toLong() ?: -Long.MAX_VALUE,
        channelLogoUrl = channelLogoUrl,
        secondaryTitle = episodeInfo,
    )

/**
 * Views are never built here. Each factory lambda builds a fresh overlay view with the captured
 * context every time the native side invokes it.
 */
@SuppressLint("RestrictedApi")
fun RNPlugins.toNative(context: Context): ExternalPlugins {
    val overlayPlugins =
        overlays?.let { overlays ->
            when {
                // The expanded form wins when both forms are present, and the side form is then
                // ignored. If neither form is present, the overlays become null.
                overlays.expanded != null ->
                    ExternalPlugins.OverlayPlugins(
                        expanded =
                            ExpandedOverlayPluginComponent(
                                button =
                                    OverlayButton(
                                        iconUrl = overlays.expanded.buttonIconUrl ?: "",
                                        label = overlays.expanded.buttonTTSIdentifier ?: "",
                                    ),
                                bottomOverlayFactory = {
                                    createRNOverlayView(context, overlays.expanded.bottom)
                                },
                                sideOverlayFactory = {
                                    createRNOverlayView(context, overlays.expanded.side)
                                },
                            ),
                    )
                overlays.side != null ->
                    ExternalPlugins.OverlayPlugins(
                        side =
                            SideOverlayPluginComponent(
                                button =
                                    OverlayButton(
                                        iconUrl = overlays.side.buttonIconUrl,
                                        label = overlays.side.buttonTTSIdentifier,
                                    ),
                                factory = {
                                    createRNOverlayView(context, overlays.side.component)
                                },
                            ),
                    )
                else -> null
            }
        }

    // A null `embedded` value leaves the embedded plugins null.
    val embeddedPlugins =
        embedded?.let { embedded ->
            val height = embedded.slideUp.height?.roundToInt() ?: -1
            ExternalPlugins.EmbeddedPlugins(
                slideUp = {
                    val view = createRNOverlayView(context, embedded.slideUp) as ViewGroup

                    val layoutParams =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            height,
                        )
                    view.layoutParams = layoutParams

                    view
                },
            )
        }

    return ExternalPlugins(
        overlays = overlayPlugins,
        embedded = embeddedPlugins,
    )
}

/**
 * Every plugin view in this file is created through this single point.
 */
private fun createRNOverlayView(
    context: Context,
    componentConfig: RNPluginComponent,
): IOverlayContentView = RNOverlayViewNewArch(context, componentConfig)

fun RNPlayerViewDisplayType.toNative(): DisplayType =
    when (this) {
        RNPlayerViewDisplayType.MAX -> DisplayType.MAX
        RNPlayerViewDisplayType.REGULAR -> DisplayType.REGULAR
        // MINI_PLAYER and MINI_BAR lose their underscores on the native side.
        RNPlayerViewDisplayType.MINI_PLAYER -> DisplayType.MINIPLAYER
        RNPlayerViewDisplayType.MINI_BAR -> DisplayType.MINIBAR
        RNPlayerViewDisplayType.NAKED -> DisplayType.NAKED
    }

/**
 * Only the id, `isLive`, `startAt` and `limitedSeekableRange` of the source are replaced. The last
 * two default to null, so omitting them clears any values the source already had. All other
 * fields, including `autoPlay`, are kept.
 */
fun RNLoadData.copyFrom(
    id: String,
    isLive: Boolean,
    startAt: Double? = null,
    limitedSeekableRange: RNLimitedSeekableRange? = null,
): RNLoadData =
    copy(
        source = source.copy(id = id, isLive = isLive, startAt = startAt, limitedSeekableRange = limitedSeekableRange),
        autoPlay = autoPlay,
    )
