/*
 * Turns a React Native map into plugin settings: createFromReadableMap reads the optional "bottom"
 * entry, and the private toRNPlugin extension copies its fields, converting initialProps to an
 * Android Bundle.
 */
package com.telrorix.video.props

import android.os.Bundle
import com.telrorix.util.getMapOrNull
import com.telrorix.util.getStringOrNull
import com.telrorix.util.getIntOrDefault
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

data class RNPlugins(
  val bottom: RNPlugin?
) {

  data class RNPlugin(
    val name: String?,
    val height: Int = -1,
    val width: Int = -1,
    val buttonIconUrl: String?,
    val initialProps: Bundle?
  )

  companion object {
    fun createFromReadableMap(data: ReadableMap): RNPlugins {
      return RNPlugins(
        bottom = data.getMapOrNull("bottom")?.toRNPlugin()
      )
    }
  }
}

private fun ReadableMap.toRNPlugin(): RNPlugins.RNPlugin {
  return RNPlugins.RNPlugin(
    name = getStringOrNull("name"),
    height = getIntOrDefault("height", -1),
    width = getIntOrDefault("width", -1),
    buttonIconUrl = getStringOrNull("buttonIconUrl"),
    initialProps = getMapOrNull("initialProps")?.let { Arguments.toBundle(it) }
  )
}
