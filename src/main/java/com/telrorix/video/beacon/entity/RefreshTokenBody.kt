package com.telrorix.video.beacon.entity

/**
 * Body of the token refresh call: the refresh token without its "Bearer " prefix.
 */
data class RefreshTokenBody(val refreshToken: String)
