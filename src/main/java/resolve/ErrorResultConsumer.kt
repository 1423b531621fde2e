package resolve

import com.alletec.doris.sourceresolver.SourceResolver

import io.reactivex.rxjava3.functions.Consumer

/**
 * Rx [Consumer] that notifies the registered [SourceResolver.Result] listener when the
 * resolution chain terminates with an error.
 *
 * @property result The [SourceResolver.Result] listener to notify on error.
 */
internal class ErrorResultConsumer(
    private val result: SourceResolver.Result,
) : Consumer<Throwable> {

    /**
     * Fires the error callback with [exception].
     *
     * @param exception The [Throwable] that terminated the Rx chain.
     */
    override fun accept(exception: Throwable) {
        // An Rx error ends the subscription, so this runs at most once, and no success callback
        // follows it on that chain.
        result.onError(exception)
    }

}
