/*
 * onNewSession gives JS the id of each new session, as RNNewSessionData.
 */
package com.telrorix.galrefen.rn.android.generated.modules

import com.telrorix.galrefen.rn.android.generated.types.RNNewSessionData

interface RNShareplayOutput {
    val onNewSession: (RNNewSessionData) -> Unit
}
