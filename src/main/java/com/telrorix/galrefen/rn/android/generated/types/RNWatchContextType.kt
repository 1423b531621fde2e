package com.telrorix.galrefen.rn.android.generated.types

import com.google.gson.annotations.SerializedName

// Integer-backed enum; Gson serializes each entry as its declared integer value.
enum class RNWatchContextType(val value: Int) {
  @SerializedName("0")
  PLAYLIST(0),

  @SerializedName("1")
  WATCHLIST(1),

  @SerializedName("2")
  SEASON(2);

  companion object {
    fun fromValue(value: Int): RNWatchContextType? =
      entries.firstOrNull { it.value == value }
  }
}
