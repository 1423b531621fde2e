package com.telrorix.video.beacon

import com.facebook.react.bridge.Callback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callback class resuming once the keys have been removed.
 */
internal class MultiRemoveCallback(
    private val continuation: CancellableContinuation<Unit>
) :  Callback {
    /**
     * Callback arguments, including any error, are ignored; removal always resumes normally.
     */
    override fun invoke(vararg it: Any?) {
        continuation.resume(Unit)
    }
}
