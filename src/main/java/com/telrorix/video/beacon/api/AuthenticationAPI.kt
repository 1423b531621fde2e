/*
 * Retrofit endpoint posting a RefreshTokenBody with auth, realm, API-key and app headers,
 * suspending until RefreshTokenResponse is parsed.
 */
package com.telrorix.video.beacon.api

import com.telrorix.video.beacon.entity.RefreshTokenBody
import com.telrorix.video.beacon.entity.RefreshTokenResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface AuthenticationAPI {
    /**
     * The leading slash resolves the path from the base URL's host root, discarding any base path.
     */
    @POST("/api/v2/token/refresh")
    suspend fun refreshToken(
        @Header("Authorization") authorization: String,
        @Header("realm") realm: String?,
        @Header("x-api-key") apiKey: String?,
        @Header("app") appHeader: String,
        @Body body: RefreshTokenBody,
    ): RefreshTokenResponse

}
