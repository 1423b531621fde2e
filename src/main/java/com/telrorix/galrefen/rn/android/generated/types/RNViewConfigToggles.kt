/*
 * Optional switches for the player view: whether autoplay-next and the watch-from-start marker are
 * on, which buttons are hidden, whether the close icon is a chevron, and whether the item is a
 * favourite. Each one is nullable.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNViewConfigToggles(
  val isAutoPlayNextEnabled: Boolean?,
  val isWatchFromStartMarkerEnabled: Boolean?,
  val isFullscreenButtonHidden: Boolean?,
  val isStatsButtonHidden: Boolean?,
  val isSettingsButtonHidden: Boolean?,
  val isShareButtonHidden: Boolean?,
  val isCloseButtonHidden: Boolean?,
  val isCloseButtonIconChevron: Boolean?,
  val isInfoButtonHidden: Boolean?,
  val isFavouriteButtonHidden: Boolean?,
  val isFavourite: Boolean?,
  val isWatchlistButtonHidden: Boolean?,
  val isEpgButtonHidden: Boolean?,
  val isAnnotationsButtonHidden: Boolean?,
) : Mappable()
