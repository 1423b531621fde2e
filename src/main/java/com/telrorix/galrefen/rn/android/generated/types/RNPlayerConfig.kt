/*
 * Player settings in two optional parts: feature toggles and a bandwidth policy.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNPlayerConfig(
  val toggles: RNPlayerConfigToggles?,
  val bandwidthPolicy: RNBandwidthPolicy?,
) : Mappable()
