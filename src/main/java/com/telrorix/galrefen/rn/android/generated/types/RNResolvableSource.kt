/*
 * Describes a playable source by id and live flag, plus optional playback preferences such as
 * audio tracks, subtitles, start position and seek limits, along with optional beacon context and
 * flags for downloads and client-side ads.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNResolvableSource(
  val id: String,
  val isLive: Boolean,
  val preferredAudioTracks: List<String>?,
  val preferredSubtitles: List<String>?,
  val preferredSmartSubtitles: List<RNSmartSubtitleMapping>?,
  val startAt: Double?,
  val watchContext: RNWatchContext?,
  val limitedSeekableRange: RNLimitedSeekableRange?,
  val beaconContext: RNBeaconContext?,
  val preferDownloaded: Boolean?,
  val allowClientSideAds: Boolean?,
) : Mappable()
