/*
 * View settings, each optional: button toggles, now-playing info, display type, plugins, and test
 * identifiers keyed by string.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNViewConfig(
  val toggles: RNViewConfigToggles?,
  val nowPlaying: RNNowPlaying?,
  val displayType: RNPlayerViewDisplayType?,
  val plugins: RNPlugins?,
  val testIdentifiers: Map<String, String>?,
) : Mappable()
