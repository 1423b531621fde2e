/*
 * Player display modes, each paired with its string name; parse looks a mode up by that name.
 */
package com.telrorix.video.props

enum class RNDisplayType(val str: String) {
  FULLSCREEN("fullScreen"),
  EMBEDDED("embedded"),
  MINI_PLAYER("miniPlayer"),
  MINIBAR("miniBar"),
  NAKED("naked"),
  CLOSED("closed");

  companion object {
    fun parse(str: String?): RNDisplayType? {
      if (str == null) {
        return null
      }

      // An unmatched name yields null.
      return RNDisplayType.values().firstOrNull { it.str == str }
    }
  }
}
