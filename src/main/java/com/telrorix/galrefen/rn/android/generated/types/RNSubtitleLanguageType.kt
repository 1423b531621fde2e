package com.telrorix.galrefen.rn.android.generated.types

import com.google.gson.annotations.SerializedName

// Integer-backed enum; Gson serializes each entry as its declared integer value.
enum class RNSubtitleLanguageType(val value: Int) {
  @SerializedName("0")
  CAPTIONS(0),

  @SerializedName("1")
  SUBTITLES(1);

  companion object {
    fun fromValue(value: Int): RNSubtitleLanguageType? =
      entries.firstOrNull { it.value == value }
  }
}
