package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

/**
 * Epoch seconds.
 */
data class RNSeekToTimestampData(
  val timestamp: Double,
) : Mappable()
