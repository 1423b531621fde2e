package com.telrorix.galrefen.rn.android.generated.types

import com.google.gson.annotations.SerializedName

// Integer-backed enum; Gson serializes each entry as its declared integer value.
enum class RNBeaconViewType(val value: Int) {
  @SerializedName("0")
  STANDARD(0),

  @SerializedName("1")
  HERO_PREVIEW(1),

  @SerializedName("2")
  BUCKET_PREVIEW(2);

  companion object {
    /**
     * Returns null for any integer without a matching entry, such as 3.
     */
    fun fromValue(value: Int): RNBeaconViewType? =
      entries.firstOrNull { it.value == value }
  }
}
