package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

/**
 * Seconds from the start.
 */
data class RNSeekToPositionData(
  val position: Double,
) : Mappable()
