/*
 * Beacon context combining a required view type with an optional list of collection relations.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNBeaconContext(
  val relationTrace: List<RNBeaconCollectionRelation>?,
  val viewType: RNBeaconViewType,
) : Mappable()
