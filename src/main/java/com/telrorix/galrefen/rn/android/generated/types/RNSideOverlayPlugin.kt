/*
 * A side overlay plugin: its button's icon URL and TTS identifier, plus its React component.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNSideOverlayPlugin(
  val buttonIconUrl: String,
  val buttonTTSIdentifier: String,
  val component: RNPluginComponent,
) : Mappable()
