package com.telrorix.galrefen.rn.android.generated.views

import com.telrorix.galrefen.rn.android.generated.types.RNLoadData
import com.telrorix.galrefen.rn.android.generated.types.RNPlayerConfig
import com.telrorix.galrefen.rn.android.generated.types.RNSeekToPositionData
import com.telrorix.galrefen.rn.android.generated.types.RNSeekToTimestampData
import com.telrorix.galrefen.rn.android.generated.types.RNViewConfig
import com.newrelic.agent.android.instrumentation.LogInstrumentation

/**
 * Supertype to allow Kotlin/Java implementations to expose the properties and methods to the RN system
 * */
interface RNPlayerViewInput {
    /**
     * A value set from the RN prop is thrown away unless an implementation overrides both
     * accessors. Reading it back then gives null.
     */
    open var viewConfig: RNViewConfig?
        /**
         * Default getter returns no value; the default setter only logs a warning.
         */
        get() {
      return null
    }
        set(value) {
      LogInstrumentation.w("RNPlayerViewInput", "viewConfig: not implemented")
    }
    
    open var playerConfig: RNPlayerConfig?
        /**
         * Default getter returns no value; the default setter only logs a warning.
         */
        get() {
      return null
    }
        set(value) {
      LogInstrumentation.w("RNPlayerViewInput", "playerConfig: not implemented")
    }
    
    /**
     * Each command by default only logs a warning. A command sent from JS to a view without an
     * override does nothing else.
     */
    open fun pause() {
      LogInstrumentation.w("RNPlayerViewInput", "pause: not implemented")
    }
    
    open fun play() {
      LogInstrumentation.w("RNPlayerViewInput", "play: not implemented")
    }
    
    open fun seekToTimestamp(data: RNSeekToTimestampData) {
      LogInstrumentation.w("RNPlayerViewInput", "seekToTimestamp: not implemented")
    }
    
    open fun seekToPosition(data: RNSeekToPositionData) {
      LogInstrumentation.w("RNPlayerViewInput", "seekToPosition: not implemented")
    }
    
    /**
     * Receives only the decoded data field of the payload. The manager skips the call when the
     * JSON does not parse.
     */
    open fun load(data: RNLoadData) {
      LogInstrumentation.w("RNPlayerViewInput", "load: not implemented")
    }
    
    open fun unload() {
      LogInstrumentation.w("RNPlayerViewInput", "unload: not implemented")
    }
}
