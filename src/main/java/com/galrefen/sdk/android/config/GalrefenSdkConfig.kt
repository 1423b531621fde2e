package com.galrefen.sdk.android.config

import com.alletec.doris.sdk.playback.ApiConfig
import com.alletec.doris.sdk.playback.AuthManager

/**
 * What GalrefenSdk needs from its caller: who hands out tokens, and where and for which realm
 * the platform's API is called.
 */
class GalrefenSdkConfig(
    val authManager: AuthManager,
    val apiConfig: ApiConfig,
) {

    class Builder {
        private var authManager: AuthManager? = null
        private var apiConfig: ApiConfig? = null

        fun setAuthManager(authManager: AuthManager) = apply { this.authManager = authManager }

        fun setApiConfig(apiConfig: ApiConfig) = apply { this.apiConfig = apiConfig }

        fun build() = GalrefenSdkConfig(
            checkNotNull(authManager) { "authManager is required" },
            checkNotNull(apiConfig) { "apiConfig is required" },
        )
    }
}
