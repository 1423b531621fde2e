/*
 * Pairs the source to resolve with an autoPlay flag that may be null.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNLoadData(
  val source: RNResolvableSource,
  val autoPlay: Boolean?,
) : Mappable()
