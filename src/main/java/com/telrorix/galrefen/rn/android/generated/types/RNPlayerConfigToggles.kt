/*
 * Optional player switches for picture-in-picture, muting and remote actions; each may be null.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNPlayerConfigToggles(
  val isPipEnabled: Boolean?,
  val isMuted: Boolean?,
  val isRemoteActionsDisabled: Boolean?,
) : Mappable()
