package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

/**
 * Offsets in seconds.
 */
data class RNSeekEndedEventData(
  val offsetFrom: Double,
  val offsetTo: Double,
) : Mappable()
