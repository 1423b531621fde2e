package resolve

import com.alletec.doris.sourceresolver.SourceResolver
import com.alletec.doris.sourceresolver.data.ContentData

import io.reactivex.rxjava3.functions.Consumer

/**
 * Rx [Consumer] that fires the registered [SourceResolver.Result] success callback
 * with the resolved [ContentData].
 *
 * @property result The [SourceResolver.Result] listener to notify on success.
 */
internal class SuccessResultConsumer(
    private val result: SourceResolver.Result,
) : Consumer<ContentData> {

    /**
     * Fires the success callback with [contentData].
     *
     * @param contentData The resolved [ContentData] to deliver to the registered listener.
     */
    override fun accept(contentData: ContentData) {
        // Called once for each ContentData the chain emits, so the listener is notified again if
        // upstream ever emits more than one item.
        result.onResolved(contentData)
    }

}
