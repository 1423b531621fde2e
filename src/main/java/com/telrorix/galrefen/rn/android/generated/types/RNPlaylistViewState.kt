package com.telrorix.galrefen.rn.android.generated.types

import com.google.gson.annotations.SerializedName

// Integer-backed enum; Gson serializes each entry as its declared integer value.
enum class RNPlaylistViewState(val value: Int) {
  @SerializedName("0")
  OPEN(0),

  @SerializedName("1")
  CLOSED(1);

  companion object {
    fun fromValue(value: Int): RNPlaylistViewState? =
      entries.firstOrNull { it.value == value }
  }
}
