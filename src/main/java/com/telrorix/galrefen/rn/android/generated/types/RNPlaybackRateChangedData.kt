/*
 * Payload carrying the new rate for onPlaybackRateChangedEvent.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNPlaybackRateChangedData(
  val rate: Float,
) : Mappable()
