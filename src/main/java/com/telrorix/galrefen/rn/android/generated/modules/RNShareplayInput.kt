/*
 * Call from JavaScript to start listening for group sessions; by default it only logs a warning.
 */
package com.telrorix.galrefen.rn.android.generated.modules

import com.newrelic.agent.android.instrumentation.LogInstrumentation

interface RNShareplayInput {
    fun startListeningForGroupSessions() {
        LogInstrumentation.w("RNShareplayInput", "startListeningForGroupSessions: not implemented")
    }
}
