/*
 * Optional plugin sets for the player view: overlay plugins and embedded plugins.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNPlugins(
  val overlays: RNOverlayPlugins?,
  val embedded: RNEmbeddedPlugins?,
) : Mappable()
