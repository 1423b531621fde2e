/*
 * Playback states with integer codes 0 to 6, from LOADING to ENDED; fromValue maps a code back to
 * its entry.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.google.gson.annotations.SerializedName

// Integer-backed enum; Gson serializes each entry as its declared integer value.
enum class RNPlayerState(val value: Int) {
  @SerializedName("0")
  LOADING(0),

  @SerializedName("1")
  LOADED(1),

  @SerializedName("2")
  PLAYING(2),

  @SerializedName("3")
  PAUSED(3),

  @SerializedName("4")
  BUFFERING(4),

  @SerializedName("5")
  FAILED(5),

  @SerializedName("6")
  ENDED(6);

  companion object {
    /**
     * Looks through the entries one by one; a code outside 0..6, such as 7, gives null instead of
     * throwing.
     */
    fun fromValue(value: Int): RNPlayerState? =
      entries.firstOrNull { it.value == value }
  }
}
