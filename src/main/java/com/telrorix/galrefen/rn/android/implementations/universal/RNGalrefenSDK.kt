package com.telrorix.galrefen.rn.android.implementations.universal

import com.alletec.doris.sdk.playback.ApiConfig
import com.alletec.doris.sdk.playback.AuthManager
import com.facebook.react.bridge.ReactApplicationContext
import com.telrorix.galrefen.rn.android.generated.RNServiceContainer
import com.telrorix.galrefen.rn.android.generated.modules.RNGalrefenSDKInput
import com.telrorix.galrefen.rn.android.generated.modules.RNGalrefenSDKOutput
import com.telrorix.galrefen.rn.android.generated.types.RNApiConfig
import com.telrorix.galrefen.rn.android.generated.types.RNEnvironment
import com.telrorix.galrefen.rn.android.generated.types.RNTokenRequestData

/**
 * The module JS sets the SDK up with. It registers itself in the service container, where RNPlayerView finds
 * it to create its player manager (RNGalrefenSDKPlayerManager.kt); the SDK's tokens are handed over to JS
 * through [authManager].
 */
class RNGalrefenSDK(
  internal val reactContext: ReactApplicationContext,
  serviceContainer: RNServiceContainer,
  output: RNGalrefenSDKOutput,
) : RNGalrefenSDKInput {

  private val tokens = RNTokenHandOver(output)

  /** The SDK's AuthManager: each token request goes to JS as an event and waits for its answer. */
  val authManager: AuthManager get() = tokens

  /** From the last setup; null before. */
  var apiConfig: ApiConfig? = null
    private set

  init {
    serviceContainer.register(RNGalrefenSDK::class.java, this)
  }

  override fun setup(data: RNApiConfig) {
    apiConfig = ApiConfig.create(
      realm = data.realm,
      baseUrl = data.baseUrl,
      env = data.environment.toNative(),
      apiKey = data.apiKey,
      contentLanguageCode = data.contentLanguageCode,
    )
  }

  override fun sendAuthToken(data: RNTokenRequestData) = tokens.onAuthToken(data)

  override fun sendRefreshToken(data: RNTokenRequestData) = tokens.onRefreshToken(data)

  override fun sendRefreshedAuthToken(data: RNTokenRequestData) = tokens.onRefreshedAuthToken(data)

  private fun RNEnvironment.toNative(): ApiConfig.Env =
    when (this) {
      RNEnvironment.PRODUCTION -> ApiConfig.Env.PRODUCTION
      RNEnvironment.STAGING -> ApiConfig.Env.STAGING
      RNEnvironment.DEVELOPMENT -> ApiConfig.Env.DEVELOPMENT
      RNEnvironment.QA -> ApiConfig.Env.QA
    }
}
