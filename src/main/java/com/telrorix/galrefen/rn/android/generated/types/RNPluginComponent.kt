package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

/**
 * name is the React component registered in JS; height is read only for the embedded slide-up plugin.
 */
data class RNPluginComponent(
  val name: String,
  val initialProps: Map<String, Any?>?,
  val height: Double?,
) : Mappable()
