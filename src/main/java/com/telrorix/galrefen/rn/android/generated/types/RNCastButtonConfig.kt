package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

/**
 * tintColor is a CSS-style colour string (#RRGGBB or #AARRGGBB); null keeps the button's own colour.
 */
data class RNCastButtonConfig(
  val tintColor: String?,
) : Mappable()
