/*
 * A playback error, given as a code and a message, with an optional stack string.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNPlaybackErrorData(
  val code: String,
  val message: String,
  val stack: String?,
) : Mappable()
