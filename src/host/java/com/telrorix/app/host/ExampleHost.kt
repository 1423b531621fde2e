package com.telrorix.app.host

import android.app.UiModeManager
import android.content.res.Configuration
import com.google.gson.JsonParser
import com.telrorix.app.MainApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBuild
import java.io.File

/**
 * The example host: runs the JSON script named by -Dscript=<path> under Robolectric, the Android host here,
 * with [ScriptHost] playing React Native's part. Paths in the script are relative to the script's folder.
 *
 *     mvn -B test -Dtest=ExampleHost -Dscript=examples/alert.json [-Ddevice=tv|vr]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleHost {

    @Test
    fun run() {
        val script = File(System.getProperty("script") ?: error("give the script with -Dscript=<path>")).absoluteFile
        val app = RuntimeEnvironment.getApplication() as MainApplication
        println("script ${script.path}")
        // -Ddevice=tv runs as a TV (television UI mode and resources), -Ddevice=vr as a VR headset; else a phone held
        // sideways. The display holds the scripts' views, so that a touch at their centre lands on them.
        when (val device = System.getProperty("device") ?: "phone") {
            "tv" -> {
                RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-television")
                shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
            }
            "vr" -> {
                RuntimeEnvironment.setQualifiers("w960dp-h540dp-land")
                ShadowBuild.setManufacturer("Oculus")
            }
            "phone" -> RuntimeEnvironment.setQualifiers("w640dp-h360dp-land")
            else -> error("unknown device $device: phone, tv or vr")
        }
        ScriptHost(app, script.parentFile) { println(it) }.run(JsonParser.parseString(script.readText()).asJsonArray)
    }
}
