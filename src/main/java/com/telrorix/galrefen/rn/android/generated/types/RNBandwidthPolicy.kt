/*
 * Pairs a bandwidth policy mode with a threshold that may be any Number.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNBandwidthPolicy(
  val mode: RNBandwidthPolicyMode,
  val threshold: Number,
) : Mappable()
