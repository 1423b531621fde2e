/*
 * Converts React Native prop maps into player settings: now-playing info, overlay config and
 * button flags. Each parse function returns null when its map is null. parseOverlayConfig also
 * returns null for an unknown overlay type. It hands each entry of components to toComponent,
 * which drops entries it cannot read.
 */
package com.telrorix.video.props

import com.telrorix.util.getArrayOrNull
import com.telrorix.util.getBooleanOrDefault
import com.telrorix.util.getDoubleOrDefault
import com.telrorix.util.getMapOrNull
import com.telrorix.util.getStringOrNull
import com.telrorix.util.map
import com.alletec.doris.ui.entity.overlay.OverlayConfig
import com.alletec.doris.ui.entity.program.NowPlayingInfo
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

object RNPropsParser {
  fun parseNowPlaying(
    nowPlayingMap: ReadableMap?,
  ): NowPlayingInfo? {
    if (nowPlayingMap == null) {
      return null
    }

    // Dates arrive as doubles and toLong truncates them, so 12.9 becomes 12.
    return NowPlayingInfo(
      title = nowPlayingMap.getStringOrNull("title"),
      startDate = nowPlayingMap.getDoubleOrDefault("startDate").toLong(),
      endDate = nowPlayingMap.getDoubleOrDefault("endDate").toLong(),
      channelLogoUrl = nowPlayingMap.getStringOrNull("channelLogoUrl"),
    )
  }

  fun parseOverlayConfig(overlayConfig: ReadableMap?): OverlayConfig? {
    if (overlayConfig == null) return null

    // Any type other than side, full or expanded rejects the whole overlay instead of falling back
    // to a default.
    val type = when (overlayConfig.getStringOrNull("type")) {
      "side" -> OverlayConfig.OverlayType.Side
      "full" -> OverlayConfig.OverlayType.Full
      "expanded" -> OverlayConfig.OverlayType.Expanded
      else -> return null
    }

    // A missing icon or description becomes an empty string, and components skips null maps and
    // rejected entries, so three entries where one lacks a name yield two.
    return OverlayConfig(
      type = type,
      buttonIconUrl = overlayConfig.getStringOrNull("buttonIconUrl").orEmpty(),
      buttonDescription = overlayConfig.getStringOrNull("buttonDescription").orEmpty(),
      components = overlayConfig.getArrayOrNull("components")?.map { readableArray, index ->
        readableArray.getMapOrNull(index)?.toComponent()
      }?.filterNotNull() ?: emptyList(),
    )
  }

  fun parseButtons(buttonsMap: ReadableMap?): RNButtonConfig? {
    return buttonsMap?.let {
      // The "back" key drives showClose, and any absent key takes getBooleanOrDefault's default.
      RNButtonConfig(
        showClose = buttonsMap.getBooleanOrDefault("back"),
        showInfo = buttonsMap.getBooleanOrDefault("info"),
        showFullScreen = buttonsMap.getBooleanOrDefault("fullscreen"),
        showFavourite = buttonsMap.getBooleanOrDefault("favourite"),
        showSettings = buttonsMap.getBooleanOrDefault("settings"),
        showZoom = buttonsMap.getBooleanOrDefault("zoom"),
        showShare = buttonsMap.getBooleanOrDefault("share"),
      )
    }
  }

  private fun ReadableMap.toComponent(): OverlayConfig.Component? {
    // A component without a name is dropped.
    val name = getStringOrNull("name") ?: return null

    val type = "type"
    // Component types differ from overlay types: bottom is accepted here and expanded is not, and
    // any other value drops the component.
    val componentType = when (getStringOrNull(type)) {
      "side" -> OverlayConfig.Component.ComponentType.Side
      "full" -> OverlayConfig.Component.ComponentType.Full
      "bottom" -> OverlayConfig.Component.ComponentType.Bottom
      else -> return null
    }

    return OverlayConfig.Component(
      name = name,
      type = componentType,
      initialProps = getMapOrNull("initialProps")?.let { Arguments.toBundle(it) },
    )
  }
}
