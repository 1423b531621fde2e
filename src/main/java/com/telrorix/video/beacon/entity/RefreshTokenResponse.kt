package com.telrorix.video.beacon.entity

/**
 * Answer of the token refresh call: the new authorisation token.
 */
data class RefreshTokenResponse(val token: String?)
