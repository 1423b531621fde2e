package com.telrorix.galrefen.rn.android.generated.modules

import com.telrorix.galrefen.rn.android.generated.types.RNRequestInfoData
import com.telrorix.galrefen.rn.android.generated.types.RNTokenRequestData

/**
 * The events RNGalrefenSDK sends to JS: the SDK asks for a token, and JS answers through RNGalrefenSDKInput.
 */
interface RNGalrefenSDKOutput {
    val onGetAuthToken: (RNRequestInfoData) -> Unit

    val onGetRefreshToken: (RNRequestInfoData) -> Unit

    val onRefreshAuthToken: (RNTokenRequestData) -> Unit
}
