package com.telrorix.galrefen.rn.android.generated.types

import com.google.gson.annotations.SerializedName

// Integer-backed enum; Gson serializes each entry as its declared integer value.
enum class RNHttpErrorReason(val value: Int) {
  @SerializedName("0")
  GeneralError(0),

  @SerializedName("1")
  InvalidRequest(1),

  @SerializedName("2")
  InvalidStatus(2),

  @SerializedName("3")
  MissingAuthData(3),

  @SerializedName("4")
  RefreshedTokenMatchesExpiredOne(4);

  companion object {
    fun fromValue(value: Int): RNHttpErrorReason? =
      entries.firstOrNull { it.value == value }
  }
}
