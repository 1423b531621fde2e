package com.telrorix.galrefen.rn.android.generated.types

import com.google.gson.annotations.SerializedName

// Integer-backed enum; Gson serializes each entry as its declared integer value.
enum class RNBeaconErrorReason(val value: Int) {
  @SerializedName("0")
  AccessForbidden(0),

  @SerializedName("1")
  GeoRestricted(1),

  @SerializedName("2")
  ConflictAnotherSession(2),

  @SerializedName("3")
  GeneralError(3);

  companion object {
    fun fromValue(value: Int): RNBeaconErrorReason? =
      entries.firstOrNull { it.value == value }
  }
}
