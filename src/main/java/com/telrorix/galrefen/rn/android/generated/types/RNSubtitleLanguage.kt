/*
 * A subtitle language code with whether the track is captions or subtitles.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNSubtitleLanguage(
  val code: String,
  val kind: RNSubtitleLanguageType,
) : Mappable()
