/*
 * Builds a PlaybackHeaderFactory from a PlayerSettings and an ApiConfig, then checks the header
 * map that create returns for a given nonce. One settings object feeds both the ad-macro provider
 * and the factory, so the store URL and the nonce switch reach the headers through that single
 * instance.
 */
package com.galrefen.sdk.android

import com.alletec.doris.sdk.playback.ApiConfig
import com.galrefen.sdk.android.ads.AdMacroHeadersProviderImpl
import com.galrefen.sdk.android.settings.PlayerSettings
import com.galrefen.sdk.android.source.PlaybackHeaderFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The headers of a playback detail request: ad macros and the PAL nonce. */
@RunWith(RobolectricTestRunner::class)
class PlaybackHeadersTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * appMacros become the ApiConfig's adsMacroHeaders, and nonceAllowed sets
     * isPalSdkAmtHeaderAllowed; the base URL is only handed over and no request is made here.
     */
    private fun factory(appMacros: Map<String, String>?, nonceAllowed: Boolean): PlaybackHeaderFactory {
        val settings = PlayerSettings().apply {
            appStoreUrl = "https://store.invalid/app"
            isPalSdkAmtHeaderAllowed = nonceAllowed
        }
        val apiConfig = ApiConfig.create("dce", "http://127.0.0.1:9", ApiConfig.Env.STAGING, "key", adsMacroHeaders = appMacros)
        return PlaybackHeaderFactory(context, AdMacroHeadersProviderImpl(context, settings), apiConfig, settings)
    }

    @Test
    fun deviceMacrosAreSentAndTheAppsOwnWinOnTheSameName() {
        // The app gives "CM-DVC-TYPE" as "car" and gets "car" back, so on a shared name the app's
        // macro replaces the device one, while an app-only name such as "CM-CUSTOM" is simply
        // added.
        val headers = factory(mapOf("CM-DVC-TYPE" to "car", "CM-CUSTOM" to "1"), nonceAllowed = false).create("")

        // Bundle and store URL come from the device side: the context's package name and the
        // settings' appStoreUrl.
        assertEquals(context.packageName, headers["CM-APP-BUNDLE"])
        assertEquals("https://store.invalid/app", headers["CM-APP-STOREURL"])
        assertEquals("car", headers["CM-DVC-TYPE"])
        assertEquals("1", headers["CM-CUSTOM"])
    }

    @Test
    fun thePalNonceGoesOnlyWhereThePlatformAllowsIt() {
        // Three cases: allowed with a nonce sends it, not allowed drops it, and allowed with an
        // empty nonce sends no header either.
        assertEquals("nonce-1", factory(null, nonceAllowed = true).create("nonce-1")[PlaybackHeaderFactory.HEADER_PAL_NONCE])
        assertFalse(factory(null, nonceAllowed = false).create("nonce-1").containsKey(PlaybackHeaderFactory.HEADER_PAL_NONCE))
        assertFalse(factory(null, nonceAllowed = true).create("").containsKey(PlaybackHeaderFactory.HEADER_PAL_NONCE))
    }
}
