/*
 * Holds the single slideUp plugin component, which is never null.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNEmbeddedPlugins(
  val slideUp: RNPluginComponent,
) : Mappable()
