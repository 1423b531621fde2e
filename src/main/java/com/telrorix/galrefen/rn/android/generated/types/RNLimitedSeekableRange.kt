package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

/**
 * Bounds in seconds.
 */
data class RNLimitedSeekableRange(
  val start: Double?,
  val end: Double?,
) : Mappable()
