/*
 * Payload of onVideoChangedEvent: the video's id, whether it is live, and an optional title.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNVideoChangedData(
  val id: String,
  val isLive: Boolean,
  val title: String?,
) : Mappable()
