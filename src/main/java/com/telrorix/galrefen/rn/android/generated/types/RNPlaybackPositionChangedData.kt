package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

/**
 * Offset and duration in seconds; timestamp in epoch seconds.
 */
data class RNPlaybackPositionChangedData(
  val offset: Double,
  val duration: Double,
  val timestamp: Double,
  val playerViewingContext: RNPlayerViewingContext,
) : Mappable()
