/*
 * Holds the expanded and the side overlay plugins, either of which may be null.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNOverlayPlugins(
  val expanded: RNExpandedOverlayPlugin?,
  val side: RNSideOverlayPlugin?,
) : Mappable()
