package beaconfunctions

import com.galrefen.sdk.android.GalrefenSdk
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import io.reactivex.rxjava3.functions.Consumer

/**
 * A failed stop beacon is only logged: the session is over either way.
 */
internal object StopErrorConsumer : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        LogInstrumentation.w(GalrefenSdk.TAG, "Stop beacon failed: $error")
    }
}
