/*
 * What is now playing: title, start and end dates, channel logo URL and episode info, each of
 * which may be null.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNNowPlaying(
  val title: String?,
  val startDate: Double?,
  val endDate: Double?,
  val channelLogoUrl: String?,
  val episodeInfo: String?,
) : Mappable()
