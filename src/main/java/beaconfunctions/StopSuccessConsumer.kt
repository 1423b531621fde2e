/*
 * Success consumer for the stop beacon request: once the final heartbeat is answered, it writes
 * one debug line to the log.
 */
package beaconfunctions

import com.alletec.doris.sdk.playback.internal.HttpResponse
import com.galrefen.sdk.android.GalrefenSdk
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import io.reactivex.rxjava3.functions.Consumer

internal object StopSuccessConsumer : Consumer<HttpResponse.Beacon> {

    override fun accept(response: HttpResponse.Beacon) {
        LogInstrumentation.d(GalrefenSdk.TAG, "Stop beacon sent.")
    }
}
