/*
 * Skippable segment running from startTime to endTime, tagged with a marker type.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNSkipMarkerData(
  val startTime: Double,
  val endTime: Double,
  val type: RNSkipMarkerType,
) : Mappable()
