package com.telrorix.galrefen.rn.android.generated.types

import com.google.gson.annotations.SerializedName

// Integer-backed enum; Gson serializes each entry as its declared integer value.
enum class RNBeaconCollectionType(val value: Int) {
  @SerializedName("0")
  PLAYLIST(0),

  @SerializedName("1")
  WATCHLIST(1),

  @SerializedName("2")
  SEASON(2),

  @SerializedName("3")
  SERIES(3);

  companion object {
    fun fromValue(value: Int): RNBeaconCollectionType? =
      entries.firstOrNull { it.value == value }
  }
}
