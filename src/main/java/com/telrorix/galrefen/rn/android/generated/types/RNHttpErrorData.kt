/*
 * HTTP error payload: a reason and a name, plus an HTTP code and debug info that may be null.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNHttpErrorData(
  val reason: RNHttpErrorReason,
  val httpErrorCode: Int?,
  val errorName: String,
  val errorDebugInfo: String?,
) : Mappable()
