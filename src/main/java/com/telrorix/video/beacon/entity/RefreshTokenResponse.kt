package com.telrorix.video.beacon.entity

import com.google.gson.annotations.SerializedName

/**
 * Answer of the token refresh call: the new authorisation token.
 */
data class RefreshTokenResponse(@SerializedName(value = "authorisationToken", alternate = ["token"]) val token: String?)
