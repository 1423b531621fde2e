/*
 * Logs one message of each of five kinds through AndroidLogger at each level and reads back what
 * Robolectric captured under Logger.TAG. The expected lists show that levels run error, warning,
 * debug, info, verbose, so DEBUG lets through less than INFO here. The log is cleared before each
 * test and logging is switched off after it.
 */
package io.pritenix.sdk.logs

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AndroidLoggerTest {

    @Before
    fun clear() = ShadowLog.clear()

    @After
    fun off() = AndroidLogger.setLevel(LogLevel.OFF)

    private fun logAll(): List<String> {
        AndroidLogger.e("e")
        AndroidLogger.w("w")
        AndroidLogger.d("d")
        AndroidLogger.i("i")
        AndroidLogger.v("v")
        // Clearing after reading means each call returns only its own five messages.
        return ShadowLog.getLogsForTag(Logger.TAG).map { it.msg }.also { ShadowLog.clear() }
    }

    @Test
    fun eachLevelLetsThroughItsKindAndTheKindsBelowIt() {
        AndroidLogger.setLevel(LogLevel.OFF)
        assertEquals(emptyList<String>(), logAll())
        AndroidLogger.setLevel(LogLevel.WARNING)
        assertEquals(listOf("e", "w"), logAll())
        AndroidLogger.setLevel(LogLevel.DEBUG)
        assertEquals(listOf("e", "w", "d"), logAll())
        AndroidLogger.setLevel(LogLevel.INFO)
        assertEquals(listOf("e", "w", "d", "i"), logAll())
        AndroidLogger.setLevel(LogLevel.VERBOSE)
        assertEquals(listOf("e", "w", "d", "i", "v"), logAll())
    }
}
