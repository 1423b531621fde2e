/*
 * Integer codes 0 to 5 naming what set off a seek, carried by RNSeekTriggeredEventData.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.google.gson.annotations.SerializedName

// Integer-backed enum; Gson serializes each entry as its declared integer value.
enum class RNSeekEventType(val value: Int) {
  @SerializedName("0")
  LIVE_BADGE(0),

  @SerializedName("1")
  FORWARD_BUTTON(1),

  @SerializedName("2")
  REWIND_BUTTON(2),

  @SerializedName("3")
  FORWARD_TAP(3),

  @SerializedName("4")
  REWIND_TAP(4),

  @SerializedName("5")
  SEEKBAR_DRAG(5);

  companion object {
    /**
     * Returns the entry whose value equals the code, or null for an unknown code such as 6.
     */
    fun fromValue(value: Int): RNSeekEventType? =
      entries.firstOrNull { it.value == value }
  }
}
