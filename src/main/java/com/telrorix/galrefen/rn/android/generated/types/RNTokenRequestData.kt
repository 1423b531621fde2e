package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

/**
 * A token for the request named by requestId; token is null when JS has none.
 */
data class RNTokenRequestData(
  val requestId: String,
  val token: String?,
) : Mappable()
