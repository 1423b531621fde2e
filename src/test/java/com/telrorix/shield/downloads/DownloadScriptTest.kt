/*
 * Runs the shipped download script through ScriptHost and gathers every line the host prints.
 * Before the run it resets the provider and empties the default Realm. The checks test whether
 * each expected line is present, not where it falls, except that the first and last list lines are
 * compared.
 */
package com.telrorix.shield.downloads

import com.google.gson.JsonParser
import com.telrorix.app.MainApplication
import com.telrorix.app.host.ScriptHost
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The shipped example script drives a download's lifecycle through the example host's download steps. */
@RunWith(RobolectricTestRunner::class)
class DownloadScriptTest {

    @Test
    fun exampleScriptShowsAddProgressPauseResumeRemoveAndList() {
        // Clears the private static instance field by reflection, so the script cannot reuse a
        // provider set up by an earlier test in the same JVM.
        DownloadProviderImpl::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        Realm.getDefaultInstance().deleteAll()
        val lines = mutableListOf<String>()
        val script = File("examples/download.json")
        // Output may arrive from other threads, so the append here and the later copy both lock
        // the same list.
        ScriptHost(RuntimeEnvironment.getApplication() as MainApplication, script.parentFile) { synchronized(lines) { lines += it } }
            .run(JsonParser.parseString(script.readText()).asJsonArray)

        val seen = synchronized(lines) { lines.toList() }
        for (line in listOf("download add clear ok", "download event clear DOWNLOADED 1.00", "download pause slow ok",
            "download resume slow ok", "download event slow DOWNLOADED 1.00",
            "download event clear NOT_DOWNLOADED 0.00", "download remove clear ok")) {
            assertTrue("$line in $seen", line in seen)
        }
        assertTrue(seen.toString(), seen.any { it.startsWith("download event slow PAUSED") })
        val lists = seen.filter { it.startsWith("download list") }
        assertTrue(lists.first(), lists.first().contains("slow PAUSED"))
        // The last list holds only slow, so clear had been removed by the time it was printed.
        assertEquals("download list 1\n  slow DOWNLOADED 1.0 eng HIGH expires null", lists.last())
    }
}
