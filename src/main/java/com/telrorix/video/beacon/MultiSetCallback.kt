/*
 * Resumes the coroutine suspended in Storage.storeData with Unit once AsyncStorage reports
 * multiSet finished, ignoring any arguments.
 */
package com.telrorix.video.beacon

import com.facebook.react.bridge.Callback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class MultiSetCallback(
    private val continuation: CancellableContinuation<Unit>
) :  Callback {
    override fun invoke(vararg it: Any?) {
        continuation.resume(Unit)
    }
}
