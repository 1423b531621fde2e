package com.telrorix.galrefen.rn.android.generated.types

import com.google.gson.annotations.SerializedName

// Integer-backed enum; Gson serializes each entry as its declared integer value.
// Same order as ApiConfig.Env.
enum class RNEnvironment(val value: Int) {
  @SerializedName("0")
  PRODUCTION(0),

  @SerializedName("1")
  STAGING(1),

  @SerializedName("2")
  DEVELOPMENT(2),

  @SerializedName("3")
  QA(3);

  companion object {
    fun fromValue(value: Int): RNEnvironment? =
      entries.firstOrNull { it.value == value }
  }
}
