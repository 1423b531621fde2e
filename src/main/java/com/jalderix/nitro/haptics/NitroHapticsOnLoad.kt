/*
 * Loads the NitroHaptics native library at most once per process, logging success or failure.
 */
package com.jalderix.nitro.haptics

import com.newrelic.agent.android.instrumentation.LogInstrumentation

class NitroHapticsOnLoad {
  companion object {
    private const val TAG = "NitroHapticsOnLoad"
    /**
     * Set only after loadLibrary succeeds, so a failed load is attempted again on the next call.
     */
    private var didLoad = false
    @JvmStatic
    fun initializeNative() {
      if (didLoad) return
      try {
        LogInstrumentation.i(TAG, "Loading NitroHaptics C++ library...")
        System.loadLibrary("NitroHaptics")
        LogInstrumentation.i(TAG, "Successfully loaded NitroHaptics C++ library!")
        didLoad = true
      } catch (e: Error) {
        LogInstrumentation.e(TAG, "Failed to load NitroHaptics C++ library! Is it properly installed and linked? " +
                    "Is the name correct? (see `CMakeLists.txt`, at `add_library(...)`)", e)
        // The rethrow propagates the failure to the caller after logging.
        throw e
      }
    }
  }
}
