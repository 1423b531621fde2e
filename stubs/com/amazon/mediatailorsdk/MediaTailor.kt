// Stand-in for the MediaTailor SDK's entry point (the SDK is not served). createSession talks to
// the MediaTailor service's documented HTTP API: with a session-init URL it POSTs the session
// request and reads manifestUrl / trackingUrl from the answer; with a tracking URL it uses that
// as is. The callback runs on the main thread.
package com.amazon.mediatailorsdk

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.amazon.mediatailorsdk.logs.LogLevel
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object MediaTailor {
    internal const val TAG = "MediaTailor"
    internal val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @Volatile
    var logLevel: LogLevel = LogLevel.OFF

    internal fun log(level: LogLevel, message: String) {
        if (logLevel.level >= level.level) Log.println(if (level == LogLevel.ERROR) Log.ERROR else Log.INFO, TAG, message)
    }

    fun createSession(configuration: SessionConfiguration, callback: (Session?, SessionError?) -> Unit) {
        val trackingUrl = configuration.trackingUrl
        if (trackingUrl != null) {
            val session = Session(null, trackingUrl, configuration.sessionFeatures)
            mainHandler.post { callback(session, null) }
            return
        }
        val initUrl = configuration.sessionInitUrl
        if (initUrl == null) {
            mainHandler.post { callback(null, SessionError(-1, "neither a session-init URL nor a tracking URL")) }
            return
        }
        Thread({
            val result: Pair<Session?, SessionError?> = try {
                val request = JSONObject()
                    .put("reportingMode", configuration.sessionFeatures.reportingMode.name.lowercase())
                    .put("overlayAvails", if (configuration.sessionFeatures.overlayAvails) "on" else "off")
                val (status, body) = http(initUrl, request.toString())
                if (status !in 200..299) {
                    null to SessionError(status, "session initialisation answered HTTP $status")
                } else {
                    val answer = JSONObject(body)
                    val manifest = answer.optString("manifestUrl")
                    val tracking = answer.optString("trackingUrl")
                    if (manifest.isEmpty() || tracking.isEmpty()) {
                        null to SessionError(status, "session initialisation answer lacks manifestUrl or trackingUrl")
                    } else {
                        Session(URL(URL(initUrl), manifest).toString(), URL(URL(initUrl), tracking).toString(),
                            configuration.sessionFeatures) to null
                    }
                }
            } catch (e: Exception) {
                null to SessionError(-1, e.message ?: e.toString())
            }
            log(LogLevel.INFO, "session created: ${result.first?.playbackUrl} ${result.second?.message ?: ""}")
            mainHandler.post { callback(result.first, result.second) }
        }, "mediatailor-init").apply { isDaemon = true }.start()
    }

    /** GET (or POST with a JSON body); returns the status and the body text. */
    @Throws(IOException::class)
    internal fun http(url: String, postBody: String? = null): Pair<Int, String> {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 5000
            connection.readTimeout = 10000
            if (postBody != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(postBody.toByteArray()) }
            }
            val status = connection.responseCode
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val body = stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
            return status to body
        } finally {
            connection.disconnect()
        }
    }
}
