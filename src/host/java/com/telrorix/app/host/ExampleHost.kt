package com.telrorix.app.host

import com.google.gson.JsonParser
import com.telrorix.app.MainApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The example host: runs the JSON script named by -Dscript=<path> under Robolectric, the Android host here,
 * with [ScriptHost] playing React Native's part. Paths in the script are relative to the script's folder.
 *
 *     mvn -B test -Dtest=ExampleHost -Dscript=examples/alert.json
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleHost {

    @Test
    fun run() {
        val script = File(System.getProperty("script") ?: error("give the script with -Dscript=<path>")).absoluteFile
        val app = RuntimeEnvironment.getApplication() as MainApplication
        println("script ${script.path}")
        ScriptHost(app, script.parentFile) { println(it) }.run(JsonParser.parseString(script.readText()).asJsonArray)
    }
}
