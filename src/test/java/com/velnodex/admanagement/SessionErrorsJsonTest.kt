/*
 * Checks the JSON written by the parsing and tracking error types. It checks which keys appear and
 * in what order, and that only errorDetail carries the break-id prefix. It also checks that a
 * missing break id reads none, that the tracking status code is written as text, and that null
 * fields are omitted.
 */
package com.velnodex.admanagement

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionErrorsJsonTest {

    @Test
    fun parsingErrorPrefixesOnlyTheDetailWithTheBreak() {
        val error = ParsingErrors.Error("b1", ParsingErrors.BAD_XML)
        val json = JSONObject(error.toJsonString())
        assertEquals(listOf("utcTimestamp", "message", "errorDetail"), json.keys().asSequence().toList())
        assertEquals("XML is not well-formed", json.getString("message"))
        assertEquals("(Break Id: b1) XML is not well-formed", json.getString("errorDetail"))
        assertEquals(error.utcTimestamp, json.getString("utcTimestamp"))
    }

    @Test
    fun parsingErrorWithoutBreakNamesNone() {
        assertEquals("(Break Id: none) Invalid duration", ParsingErrors.Error(null, ParsingErrors.INVALID_DURATION).errorDetail)
        // An empty break id reads the same as null.
        assertEquals("(Break Id: none) Invalid duration", ParsingErrors.Error("", ParsingErrors.INVALID_DURATION).errorDetail)
    }

    @Test
    fun trackingErrorWritesTheCodeAsTextAndLeavesOutNulls() {
        val json = JSONObject(TrackingErrors.Error("http://t/x", 404, "start", "", null).toJsonString())
        // get returns the stored value itself, so matching the string 404 shows the code went in
        // as text rather than a number.
        assertEquals("404", json.get("errorCode"))
        assertEquals("", json.getString("adbreakIdentifier"))
        assertFalse(json.has("mediaIdentifier"))
        assertEquals(listOf("adbreakIdentifier", "errorCode", "event", "trackingUrl", "utcTimestamp"),
            json.keys().asSequence().toList())
    }
}
