/*
 * Read-only API setup values: key, base URL, environment, realm, and an optional content language
 * code.
 */
package com.telrorix.galrefen.rn.android.generated.types

import com.telrorix.galrefen.rn.android.generated.common.Mappable

data class RNApiConfig(
  val apiKey: String,
  val baseUrl: String,
  val environment: RNEnvironment,
  val realm: String,
  val contentLanguageCode: String?,
) : Mappable()
