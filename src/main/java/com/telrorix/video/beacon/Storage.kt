package com.telrorix.video.beacon

import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.uimanager.ThemedReactContext
import com.reactnativecommunity.asyncstorage.AsyncStorageModule
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Wraps the callback-based AsyncStorage module as suspend functions; each call resumes when the
 * module invokes its callback.
 */
class Storage(private val context: ThemedReactContext) {
    companion object {
        private const val DEFAULT_API_KEY = "YOUR_API_KEY"
    }

    suspend fun getApiKey(): String {
        // Falls back to DEFAULT_API_KEY when "apiKey" is absent from storage.
        return getSavedData(listOf("apiKey"))["apiKey"] ?: DEFAULT_API_KEY
    }

    /**
     * Retrieves stored data for the given keys.
     *
     * @param keys The keys to fetch data for.
     * @return A map of fetched data.
     */
    suspend fun getSavedData(keys: List<String>): Map<String, String> = suspendCancellableCoroutine { continuation ->
          val cb = MultiGetCallback(continuation)
          // A new module instance is created for every call and used for that single request.
          val module = AsyncStorageModule(context.reactApplicationContext)
          module.multiGet(JavaOnlyArray.from(keys), cb)
      }

    /**
     * Removes data for the given keys.
     *
     * @param keys The keys to remove data for.
     */
    suspend fun removeData(keys: List<String>) {
        suspendCancellableCoroutine<Unit> { continuation ->
            val cb = MultiRemoveCallback(continuation)
            val module = AsyncStorageModule(context.reactApplicationContext)
            module.multiRemove(JavaOnlyArray.from(keys), cb)
        }
    }

    /**
     * Stores data in the application's storage.
     *
     * @param dataMap A map of key-value pairs to store.
     */
    suspend fun storeData(dataMap: Map<String, String>) {
        suspendCancellableCoroutine<Unit> { continuation ->
            val cb = MultiSetCallback(continuation)
            val module = AsyncStorageModule(context.reactApplicationContext)
            val array = JavaOnlyArray()

            // Convert the map into a list of key-value arrays
            dataMap.entries
                .map { JavaOnlyArray.from(listOf(it.key, it.value)) }
                .forEach { array.pushArray(it) }

            // multiSet expects an array of two-element [key, value] arrays, e.g. {"a":"1","b":"2"}
            // becomes [["a","1"],["b","2"]].
            module.multiSet(array, cb)
        }
    }


}
