/*
 * Track language and name, shared by the four audio and subtitle track events.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNTrackChangedData(
  val language: String,
  val name: String,
) : Mappable()
