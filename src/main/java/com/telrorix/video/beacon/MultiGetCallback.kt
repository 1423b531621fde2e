package com.telrorix.video.beacon

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableNativeArray
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Callback class resuming with the key-value pairs read from storage.
 */
internal class MultiGetCallback(
    private val continuation: CancellableContinuation<Map<String, String>>
) : Callback {
    /**
     * Only the second argument is read, as an array of [key, value] pairs; any other shape yields
     * an empty map. Pairs not of size two are dropped, and for duplicate keys the last one wins.
     */
    override fun invoke(vararg args: Any?) {
        val savedData = args
            .takeIf { it.size == 2 }      // Ensure args array size is 2
            ?.getOrNull(1)                // Handle potential null return value
            ?.let { it as? WritableNativeArray }
            ?.let { array ->
                (0 until array.size())
                    .mapNotNull { array.getArray(it) }                 // Get array at index
                    .filter { it.size() == 2 }                                  // Ensure pair is valid
                    .mapNotNull { pair -> pair.getString(0)?.let { key -> pair.getString(1)?.let { key to it } } } // A key with no stored value is left out
                    .toMap()
            } ?: hashMapOf()

        continuation.resume(savedData)
    }
}
