/*
 * Tests RNTokenHandOver against an RNGalrefenSDKOutput that records each outgoing event's name and
 * data. getAuthToken, getRefreshToken and refreshAuthToken each emit an event carrying a requestId
 * and keep a callback. onAuthToken, onRefreshToken and onRefreshedAuthToken pass a token to a
 * callback only when both the requestId and the kind of request match. An answer that matches
 * nothing is ignored, and answering sends no events.
 */
package com.telrorix.galrefen.rn.android

import com.telrorix.galrefen.rn.android.generated.common.JSONPayload
import com.telrorix.galrefen.rn.android.generated.common.Mappable
import com.telrorix.galrefen.rn.android.generated.modules.RNGalrefenSDKOutput
import com.telrorix.galrefen.rn.android.generated.types.RNRequestInfoData
import com.telrorix.galrefen.rn.android.generated.types.RNTokenRequestData
import com.telrorix.galrefen.rn.android.implementations.universal.RNTokenHandOver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The token hand-over between the SDK and JS: requests go out as events, answers come back by requestId. */
@RunWith(RobolectricTestRunner::class)
class RNTokenHandOverTest {

    /**
     * Event name paired with its data object, in emission order; requestId reads ids back from it
     * by position.
     */
    private val sent = mutableListOf<Pair<String, Any>>()
    private val handOver = RNTokenHandOver(object : RNGalrefenSDKOutput {
        override val onGetAuthToken = { data: RNRequestInfoData -> sent += "onGetAuthToken" to data; Unit }
        override val onGetRefreshToken = { data: RNRequestInfoData -> sent += "onGetRefreshToken" to data; Unit }
        override val onRefreshAuthToken = { data: RNTokenRequestData -> sent += "onRefreshAuthToken" to data; Unit }
    })
    private val results = mutableListOf<String?>()

    /**
     * Gives the requestId of the index-th emitted event, whichever of the two data types it
     * carries.
     */
    private fun requestId(index: Int) = when (val data = sent[index].second) {
        is RNRequestInfoData -> data.requestId
        else -> (data as RNTokenRequestData).requestId
    }

    /** What the module does with the JSON string JS sends. */
    private fun fromJs(json: String) = Mappable.fromString<JSONPayload<RNTokenRequestData>>(json)!!.data

    @Test
    fun aRequestIsAnsweredOnceAndOnlyThroughItsOwnKind() {
        handOver.getRefreshToken { results += "refresh:$it" }
        handOver.refreshAuthToken("expired") { results += "refreshed:$it" }
        // The refresh request forwards the expired token in its event data.
        assertEquals("expired", (sent[1].second as RNTokenRequestData).token)

        // An auth answer that reuses the refresh request's id is ignored because its kind differs.
        handOver.onAuthToken(RNTokenRequestData(requestId(0), "wrong kind"))
        handOver.onRefreshToken(RNTokenRequestData(requestId(0), "R"))
        // A second answer for an id that was already answered no longer finds a request, so
        // "again" is dropped.
        handOver.onRefreshToken(RNTokenRequestData(requestId(0), "again"))
        // A null token is handed to the callback unchanged, giving "refreshed:null".
        handOver.onRefreshedAuthToken(RNTokenRequestData(requestId(1), null))

        assertEquals(listOf("refresh:R", "refreshed:null"), results)
    }

    @Test
    fun payloadWithoutDataOrUnknownIdIsDropped() {
        handOver.getAuthToken { results += "auth:$it" }

        // {"other": 1} has no "data", so onAuthToken receives null and drops it.
        handOver.onAuthToken(fromJs("""{"other": 1}"""))
        handOver.onAuthToken(RNTokenRequestData("unknown", "X"))

        assertEquals(emptyList<String?>(), results)
        // Only the request emitted an event; the dropped answers sent nothing.
        assertEquals(listOf("onGetAuthToken"), sent.map { it.first })
    }
}
