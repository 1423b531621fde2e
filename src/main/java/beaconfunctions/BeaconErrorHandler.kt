/*
 * RxJava error consumer for the heartbeat stream. Its one action is a warning log line that
 * includes the beacon service's shouldTerminate verdict for the error.
 */
package beaconfunctions

import com.galrefen.sdk.android.GalrefenSdk
import com.galrefen.sdk.android.beacon.BeaconServiceImpl
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import io.reactivex.rxjava3.functions.Consumer

/**
 * Logs a failed heartbeat and whether the server's answer ends the session (401, 403, 409).
 */
internal class BeaconErrorHandler(
    private val beaconService: BeaconServiceImpl,
) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        // The verdict only goes into the message text; nothing here branches on it.
        LogInstrumentation.w(
            GalrefenSdk.TAG,
            "Heartbeat failed (terminal: ${beaconService.shouldTerminate(error)}): $error"
        )
    }
}
