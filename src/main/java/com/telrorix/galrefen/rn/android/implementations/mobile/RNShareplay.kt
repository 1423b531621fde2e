package com.telrorix.galrefen.rn.android.implementations.mobile

import com.telrorix.galrefen.rn.android.generated.RNServiceContainer
import com.telrorix.galrefen.rn.android.generated.modules.RNShareplayInput
import com.telrorix.galrefen.rn.android.generated.modules.RNShareplayOutput
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Implements RNShareplayInput without adding any members; the constructor only stores its three
 * arguments.
 */
internal class RNShareplay(
  private val reactApplicationContext: ReactApplicationContext,
  private val serviceContainer: RNServiceContainer,
  private val output: RNShareplayOutput,
) : RNShareplayInput {
}
