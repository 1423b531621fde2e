/*
 * A watch context: an id, its kind (playlist, watchlist or season) and an optional owner id.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNWatchContext(
  val id: String,
  val type: RNWatchContextType,
  val ownerExternalId: String?,
) : Mappable()
