/*
 * Adapts the playback SDK's callback-based AuthManager to the suspend-based
 * AuthenticationProvider. Each request launches a coroutine on the main dispatcher, reads the
 * stored token pair and passes the chosen value to the callback. A refresh yields null when either
 * stored token is empty or the refresh throws.
 */
package com.telrorix.video

import com.telrorix.video.beacon.AuthenticationProvider
import com.alletec.doris.sdk.playback.AuthManager
import com.facebook.react.uimanager.ThemedReactContext
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class RNAuthManager(context: ThemedReactContext) : AuthManager {
  /**
   * SupervisorJob keeps one failed request from cancelling the scope, so later requests still run.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
  private val authProvider = AuthenticationProvider(context, "https://auth-service.example/api")

  override fun getAuthToken(callback: AuthManager.AuthTokenCallback) {
    scope.launch {
      val (authToken, _) = authProvider.getTokens()
      callback.onResult(authToken)
    }
  }

  override fun getRefreshToken(callback: AuthManager.RefreshTokenCallback) {
    scope.launch {
      val (_, refreshToken) = authProvider.getTokens()
      callback.onResult(refreshToken)
    }
  }

  override fun refreshAuthToken(
    authToken: String,
    callback: AuthManager.AuthTokenCallback,
  ) {
    scope.launch {
      val (currentAuthToken, refreshToken) = authProvider.getTokens()

      if (currentAuthToken.isNullOrEmpty() || refreshToken.isNullOrEmpty()) {
        callback.onResult(null)
        return@launch
      }

      // runCatching logs the exception and returns a failure, so the callback still fires, with
      // null, instead of never being called.
      val newToken = runCatching { authProvider.refreshToken(currentAuthToken, refreshToken) }.onFailure{ exception ->
        LogInstrumentation.d(TAG, "refreshAuthToken Failed: $exception")
      }

      callback.onResult(newToken.getOrNull())

    }
  }

  companion object {
    private val TAG = RNAuthManager::class.java.name
  }
}
