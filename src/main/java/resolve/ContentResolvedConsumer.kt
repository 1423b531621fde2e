package resolve

import com.alletec.doris.sourceresolver.SourceResolver
import com.alletec.doris.sourceresolver.data.ContentData

import io.reactivex.rxjava3.functions.Consumer

/**
 * Rx [Consumer] that fires the registered [SourceResolver.Result]
 * success callback with the resolved [ContentData].
 *
 * @property result The [SourceResolver.Result] listener to notify on success.
 */
internal class ContentResolvedConsumer(
    private val result: SourceResolver.Result,
) : Consumer<ContentData> {

    /**
     * Fires the success callback with [contentData].
     *
     * @param contentData The assembled [ContentData] to deliver to the listener.
     */
    override fun accept(contentData: ContentData) {
        // Runs for every ContentData item emitted by the chain; a multi-item upstream notifies the
        // listener once per item, not just once.
        result.onResolved(contentData)
    }

}
