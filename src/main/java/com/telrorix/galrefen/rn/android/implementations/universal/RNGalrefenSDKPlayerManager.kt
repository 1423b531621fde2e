package com.telrorix.galrefen.rn.android.implementations.universal

import androidx.lifecycle.LifecycleOwner
import com.alletec.doris.ui.view.DorisOutput
import com.galrefen.sdk.android.GalrefenSdk
import com.galrefen.sdk.android.PlayerManager
import com.galrefen.sdk.android.config.GalrefenSdkConfig
import com.galrefen.sdk.android.error.GalrefenSdkError
import com.telrorix.galrefen.rn.android.generated.types.RNPlayerConfig
import java.util.WeakHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/** One SDK per RNGalrefenSDK, built for the API config of its last setup. */
private val sdks = WeakHashMap<RNGalrefenSDK, GalrefenSdk>()

/**
 * Builds the SDK for the API config of the last setup, again only when a setup changed it; nothing happens
 * before setup.
 */
@Suppress("UNUSED_PARAMETER")
fun RNGalrefenSDK.updateApiConfig(playerConfig: RNPlayerConfig?) {
  val config = apiConfig ?: return
  synchronized(sdks) {
    if (sdks[this]?.config?.apiConfig == config) return
    // The SDK's picture-in-picture and lifecycle services act on the activity, when there is one.
    sdks[this] = GalrefenSdk(
      reactContext.currentActivity ?: reactContext,
      GalrefenSdkConfig.Builder().setApiConfig(config).setAuthManager(authManager).build(),
    )
  }
}

/** Throws [GalrefenSdkError] when setup hasn't run or the SDK can't create the manager. */
suspend fun RNGalrefenSDK.createPlayerManager(
  playerConfig: RNPlayerConfig?,
  lifecycleOwner: LifecycleOwner,
  output: DorisOutput,
): PlayerManager {
  updateApiConfig(playerConfig)
  val sdk = synchronized(sdks) { sdks[this] } ?: throw GalrefenSdkError.Generic("RNGalrefenSDK.setup has not been called")
  return suspendCancellableCoroutine { continuation ->
    sdk.createPlayerManager(
      lifecycleOwner = lifecycleOwner,
      output = output,
      result = object : GalrefenSdk.Result {
        override fun onError(error: GalrefenSdkError) = continuation.resumeWithException(error)

        override fun onSuccess(playerManager: PlayerManager) = continuation.resume(playerManager)
      },
    )
  }
}
