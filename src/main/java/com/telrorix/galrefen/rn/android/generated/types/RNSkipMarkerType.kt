package com.telrorix.galrefen.rn.android.generated.types

import com.google.gson.annotations.SerializedName

// Integer-backed enum; Gson serializes each entry as its declared integer value.
enum class RNSkipMarkerType(val value: Int) {
  @SerializedName("0")
  INTRO(0),

  @SerializedName("1")
  CREDITS(1),

  @SerializedName("2")
  RECAP(2),

  @SerializedName("3")
  CUSTOM(3);

  companion object {
    fun fromValue(value: Int): RNSkipMarkerType? =
      entries.firstOrNull { it.value == value }
  }
}
