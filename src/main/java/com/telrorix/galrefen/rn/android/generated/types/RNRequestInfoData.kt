package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

/**
 * Sent to JS with a token request; JS echoes requestId in its answer.
 */
data class RNRequestInfoData(
  val requestId: String,
) : Mappable()
