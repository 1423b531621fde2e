/*
 * Flags for which player buttons appear, all off by default and filled by
 * RNPropsParser.parseButtons.
 */
package com.telrorix.video.props

data class RNButtonConfig(
  var showClose: Boolean = false,
  var showInfo: Boolean = false,
  var showFullScreen: Boolean = false,
  var showFavourite: Boolean = false,
  var showSettings: Boolean = false,
  var showZoom: Boolean = false,
  var showShare: Boolean = false,
)
