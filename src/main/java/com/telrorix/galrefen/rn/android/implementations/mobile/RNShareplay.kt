package com.telrorix.galrefen.rn.android.implementations.mobile

import com.telrorix.galrefen.rn.android.generated.RNServiceContainer
import com.telrorix.galrefen.rn.android.generated.modules.RNShareplayInput
import com.telrorix.galrefen.rn.android.generated.modules.RNShareplayOutput
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Group sessions don't exist on Android: no session ever starts, so [output] never fires.
 */
internal class RNShareplay(
  private val reactApplicationContext: ReactApplicationContext,
  private val serviceContainer: RNServiceContainer,
  private val output: RNShareplayOutput,
) : RNShareplayInput {

  override fun startListeningForGroupSessions() {
    // No-op on Android.
  }
}
