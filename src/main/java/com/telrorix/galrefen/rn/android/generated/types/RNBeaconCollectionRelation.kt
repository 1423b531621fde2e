/*
 * Read-only pairing of a beacon collection's id with its collection type.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNBeaconCollectionRelation(
  val id: String,
  val type: RNBeaconCollectionType,
) : Mappable()
