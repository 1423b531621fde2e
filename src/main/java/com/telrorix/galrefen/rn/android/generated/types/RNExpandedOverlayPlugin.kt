/*
 * Expanded overlay plugin: a button icon URL and a TTS identifier, both optional, plus required
 * bottom and side components.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNExpandedOverlayPlugin(
  val buttonIconUrl: String?,
  val buttonTTSIdentifier: String?,
  val bottom: RNPluginComponent,
  val side: RNPluginComponent,
) : Mappable()
