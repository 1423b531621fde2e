/*
 * Four required flags for how the player is being viewed: paused, picture-in-picture, fullscreen
 * and app backgrounded.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNPlayerViewingContext(
  val isPaused: Boolean,
  val isPipActive: Boolean,
  val isFullscreenActive: Boolean,
  val isAppBackgrounded: Boolean,
) : Mappable()
