package queuefunctions

import com.galrefen.sdk.android.queue.QueueServiceImpl
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import io.reactivex.rxjava3.functions.Consumer

/**
 * A failed page fetch is logged; the queue stays as it was.
 */
internal object QueueErrorConsumer : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        LogInstrumentation.e(QueueServiceImpl.TAG, "Fetching the adjacent playlist failed", error)
    }
}
