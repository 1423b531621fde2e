/*
 * Declares a cast button's config property; default setter only logs a warning and default getter
 * returns null until an implementer overrides them.
 */
package com.telrorix.galrefen.rn.android.generated.views

import com.telrorix.galrefen.rn.android.generated.types.RNCastButtonConfig
import com.newrelic.agent.android.instrumentation.LogInstrumentation

interface RNCastButtonViewInput {

    fun setConfig(newValue: RNCastButtonConfig?) {
        LogInstrumentation.w("RNCastButtonViewInput", "config: not implemented")
    }

    fun getConfig(): RNCastButtonConfig? {
        return null
    }

}
