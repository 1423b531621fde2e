/*
 * Extension checks that group CastState values. isNotConnected also counts NO_DEVICES_AVAILABLE,
 * and isActive counts PLAYING as well as CONNECTED and CONNECTING.
 */
package com.alletec.doris.chromecast

val CastState.isConnected: Boolean get() = this == CastState.CONNECTED

val CastState.isConnecting: Boolean get() = this == CastState.CONNECTING

val CastState.isConnectedOrConnecting: Boolean
    get() = this == CastState.CONNECTED || this == CastState.CONNECTING

val CastState.isNotConnected: Boolean
    get() = this == CastState.NOT_CONNECTED || this.isNoDevicesAvailable

val CastState.isNoDevicesAvailable: Boolean
    get() = this == CastState.NO_DEVICES_AVAILABLE

val CastState.isActive: Boolean
    get() = this == CastState.CONNECTED ||
        this == CastState.CONNECTING ||
        this == CastState.PLAYING
