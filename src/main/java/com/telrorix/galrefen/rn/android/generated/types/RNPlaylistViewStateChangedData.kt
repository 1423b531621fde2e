/*
 * Payload of onPlaylistViewStatedChangedEvent: whether the playlist view is open or closed.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNPlaylistViewStateChangedData(
  val state: RNPlaylistViewState,
) : Mappable()
