package resolve

import com.alletec.doris.sourceresolver.SourceResolver

import io.reactivex.rxjava3.functions.Consumer

/**
 * Rx [Consumer] that delivers a [Throwable] to the registered
 * [SourceResolver.Result] error callback.
 *
 * @property result The [SourceResolver.Result] listener to notify on error.
 */
internal class ResolveErrorConsumer(
    private val result: SourceResolver.Result
) : Consumer<Throwable> {

    /**
     * Fires the error callback with [exception].
     *
     * @param exception The [Throwable] that terminated the Rx resolution chain.
     */
    override fun accept(exception: Throwable) = result.onError(exception)

}
