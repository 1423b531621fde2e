/*
 * Stand-in for the Mux data SDK (com.mux.stats.sdk: core models and events, and the media3
 * binding MuxStatsSdkMedia3), which is not served here. Only the members the player's MuxPlugin
 * calls. Nothing is sent anywhere: the collector keeps the events it is given, in order, in
 * MuxStatsSdkMedia3.dispatched, so a run can show what would have been reported.
 */
@file:Suppress("unused")

package com.mux.stats.sdk.core

enum class MuxSDKViewOrientation { LANDSCAPE, PORTRAIT }
