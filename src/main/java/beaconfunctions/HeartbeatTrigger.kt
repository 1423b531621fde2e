package beaconfunctions

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import java.util.concurrent.TimeUnit

/**
 * Turns the next delay (ms) into a single tick after that delay; 0 ticks at once.
 */
internal object HeartbeatTrigger : Function<Int, ObservableSource<Long>> {

    override fun apply(delayMs: Int): ObservableSource<Long> =
        Observable.timer(delayMs.toLong(), TimeUnit.MILLISECONDS)
}
