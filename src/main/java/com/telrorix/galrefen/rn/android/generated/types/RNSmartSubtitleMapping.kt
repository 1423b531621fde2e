/*
 * Maps one audio language to a list of preferred subtitle languages.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNSmartSubtitleMapping(
  val audioLanguage: RNAudioLanguage,
  val preferredSubtitleLanguages: List<RNSubtitleLanguage>,
) : Mappable()
