/*
 * Registers a native module under the name RNCastDevice, the same name the view manager reports,
 * with no methods exposed.
 */
package com.telrorix.video.chromecast

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class RNCastModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName() = "RNCastDevice"
}
