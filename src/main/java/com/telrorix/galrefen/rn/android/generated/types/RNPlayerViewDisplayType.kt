package com.telrorix.galrefen.rn.android.generated.types

import com.google.gson.annotations.SerializedName

// Integer-backed enum; Gson serializes each entry as its declared integer value.
enum class RNPlayerViewDisplayType(val value: Int) {
  @SerializedName("0")
  MAX(0),

  @SerializedName("1")
  REGULAR(1),

  @SerializedName("2")
  MINI_PLAYER(2),

  @SerializedName("3")
  MINI_BAR(3),

  @SerializedName("4")
  NAKED(4);

  companion object {
    fun fromValue(value: Int): RNPlayerViewDisplayType? =
      entries.firstOrNull { it.value == value }
  }
}
