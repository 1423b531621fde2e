/*
 * Holds a cast connection flag and a playing flag that may be null.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNCastStatusChangedData(
  val isConnected: Boolean,
  val isPlaying: Boolean?,
) : Mappable()
