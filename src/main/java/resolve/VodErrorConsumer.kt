package resolve

import com.alletec.doris.sourceresolver.SourceResolver
import io.reactivex.rxjava3.functions.Consumer

/**
 * Rx [Consumer] that hands the error ending a VOD resolution to the [SourceResolver.Result].
 */
internal class VodErrorConsumer(
    private val result: SourceResolver.Result,
) : Consumer<Throwable> {

    override fun accept(exception: Throwable) = result.onError(exception)
}
