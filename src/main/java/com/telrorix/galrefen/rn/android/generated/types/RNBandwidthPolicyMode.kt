package com.telrorix.galrefen.rn.android.generated.types

import com.google.gson.annotations.SerializedName

// Integer-backed enum; Gson serializes each entry as its declared integer value.
enum class RNBandwidthPolicyMode(val value: Int) {
  @SerializedName("0")
  UNLIMITED(0),

  @SerializedName("1")
  DATA_SAVER(1),

  @SerializedName("2")
  AUTO(2);

  companion object {
    fun fromValue(value: Int): RNBandwidthPolicyMode? =
      entries.firstOrNull { it.value == value }
  }
}
