/*
 * Keeps an auth token and a refresh token in Storage and hands out the auth token, refreshing it
 * over HTTP when asked. getToken reads both tokens and, when forced, calls refreshToken, which
 * builds a Retrofit client, sends the refresh token and passes the outcome to parseToken. A
 * successful refresh stores the new auth token alongside the unchanged refresh token. A 401 or 404
 * clears both stored tokens before rethrowing, and a 429 keeps the old auth token.
 */
package com.telrorix.video.beacon

import com.telrorix.video.beacon.api.AuthenticationAPI
import com.telrorix.video.beacon.entity.RefreshTokenBody
import com.telrorix.video.beacon.entity.RefreshTokenResponse
import com.facebook.react.uimanager.ThemedReactContext
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AuthenticationProvider(
  context: ThemedReactContext,
  private val baseUrl: String?,
) {
  private val storage = Storage(context)
  private val appHeader = "dice"

  private fun getAuthAPI(baseUrl: String?): AuthenticationAPI {
    val logger = HttpLoggingInterceptor()
    logger.level = HttpLoggingInterceptor.Level.NONE

    val client =
      OkHttpClient.Builder()
        .addInterceptor(logger)
        .build()

    val retrofit =
      Retrofit.Builder()
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl("$baseUrl/")
        .client(client)
        .build()

    return retrofit.create(AuthenticationAPI::class.java)
  }

  suspend fun getToken(forceRefresh: Boolean): String {
    val (authToken, refreshToken) = getTokens()
    // Both tokens must be present even when no refresh is requested.
    if (authToken == null || refreshToken == null) throw RuntimeException("Authentication error")
    return if (!forceRefresh) authToken else refreshToken(authToken, refreshToken)
  }

  suspend fun getTokens(): Pair<String?, String?> {
    val values = storage.getSavedData(listOf("authToken", "refresh"))
    return Pair(values["authToken"], values["refresh"])
  }

  private suspend fun removeTokensFromDefaults() {
    storage.removeData(listOf("authToken", "refresh"))
  }

  private suspend fun storeTokens(
    authorizationToken: String,
    refresh: String,
  ) {
    storage.storeData(
      hashMapOf(
        "authToken" to authorizationToken,
        "refresh" to refresh,
      ),
    )
  }

  suspend fun refreshToken(
      auth: String,
      refresh: String,
  ): String {
    // A "baseUrl" stored beside realm and apiKey takes the place of the one given at construction.
    val values = storage.getSavedData(listOf("realm", "apiKey", "baseUrl"))
    val realm = values["realm"]
    val apiKey = values["apiKey"]
    val result =
      runCatching {
        getAuthAPI(values["baseUrl"] ?: baseUrl).refreshToken(
          authorization = "Bearer $auth",
          realm = realm,
          apiKey = apiKey,
          appHeader = appHeader,
          body = RefreshTokenBody(refresh.replace("Bearer ", "")),
        )
      }
    val newAuth = parseToken(auth, result)
    // Only the auth token changes, and the refresh token is stored again as it was. On a 429 this
    // writes back the same auth token that was passed in.
    storeTokens(newAuth, refresh)
    return newAuth
  }

  private suspend fun parseToken(
    auth: String,
    result: Result<RefreshTokenResponse>,
  ): String {
    val throwable = result.exceptionOrNull()
    return if (throwable == null) {
      result.getOrThrow().token!!
    } else {
      when (throwable) {
        is HttpException ->
          when (throwable.code()) {
            // Token rejected or unknown: drop the stored tokens before failing
            401, 404 -> {
              removeTokensFromDefaults()
              throw throwable
            }
            // Rate limited: keep using the current token
            429 -> auth
            else -> throw throwable
          }
        else -> throw throwable
      }
    }
  }
}
