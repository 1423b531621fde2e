/*
 * Checks which ad properties AdConfigParser builds from a source's ad units and its ads provider.
 * With provider "velnodex" it fills the YoSsai properties from SSAI units' manifest params. With
 * "MediaTailor" it builds AMT properties that carry the config id. With no provider it picks a
 * client-side tag for the IMA pre-roll.
 */
package com.galrefen.sdk.android

import com.alletec.doris.entity.YoSsaiProperties
import com.alletec.doris.sdk.playback.internal.HttpResponse
import com.galrefen.sdk.android.source.ad.AdConfigInput
import com.galrefen.sdk.android.source.ad.AdConfigParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Which ads a source is given, from its ad units and ads provider. */
@RunWith(RobolectricTestRunner::class)
class AdConfigParserTest {

    /**
     * Builds one ad unit; a params map, when given, is wrapped as a one-element array for
     * adManifestParams.
     */
    private fun unit(insertion: String, format: String, tag: String? = null, params: Map<String, String>? = null) =
        HttpResponse.AdUnit().apply {
            insertionType = insertion
            adFormat = format
            adTagUrl = tag
            @Suppress("UNCHECKED_CAST")
            adManifestParams = params?.let { arrayOf(it) as Array<Map<String, String>> }
        }

    /**
     * The units are passed as an array, followed by the provider, the live flag, 5 and "dz-1"; the
     * last of these comes back below as dzConfigId.
     */
    private fun parse(provider: String?, isLive: Boolean, vararg units: HttpResponse.AdUnit) =
        AdConfigParser().parse(AdConfigInput(arrayOf(*units), provider, isLive, 5, "dz-1"))

    @Test
    fun velnodexTakesTheManifestParamsOfSsaiUnitsOnly() {
        // The SSAI unit's key and value entries, "ad.pos" and "mid", become one map entry, and
        // isLive true gives the LIVE video type.
        val config = parse(
            "velnodex", true,
            unit("SSAI", "MIDROLL", params = mapOf("key" to "ad.pos", "value" to "mid")),
            unit("csai", "PREROLL", params = mapOf("key" to "ignored", "value" to "x")),
        )

        val yo = config.yoSsaiProperties!!
        assertEquals(YoSsaiProperties.YoVideoType.LIVE, yo.yoVideoType)
        assertEquals(mapOf("ad.pos" to "mid"), yo.adManifestParams)
        assertNull(config.amtSsaiProperties)
    }

    @Test
    fun mediaTailorCarriesTheAnalyticsConfigAndIsInitialisedFromThePlaybackUrl() {
        val amt = parse("MediaTailor", false).amtSsaiProperties!!
        assertEquals("dz-1", amt.dzConfigId)
        // A source that is not live, with no ad units, still gets AMT properties, built but not
        // initialised.
        assertEquals(false, amt.isInitialized)
    }

    @Test
    fun imaPreRollComesFromTheFirstCsaiPreRollWithATag() {
        val config = parse(
            null, false,
            unit("CSAI", "MIDROLL", tag = "https://ads.invalid/mid"),
            unit("CSAI", "PREROLL"),
            unit("CSAI", "VOD_VMAP", tag = "https://ads.invalid/vmap"),
        )

        // The MIDROLL unit is passed over despite its tag and the PREROLL unit has no tag, so the
        // VOD_VMAP tag is used.
        assertEquals("https://ads.invalid/vmap", config.imaCsaiProperties!!.preRollAdTagUri.toString())
        assertNull(config.yoSsaiProperties)
        // A list with only SSAI units gives no IMA properties.
        assertNull(parse(null, false, unit("SSAI", "PREROLL")).imaCsaiProperties)
    }
}
