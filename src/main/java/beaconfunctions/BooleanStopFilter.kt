package beaconfunctions

import io.reactivex.rxjava3.functions.Predicate

/**
 * Lets the stop beacon through only when the session has not ended already.
 */
internal object BooleanStopFilter : Predicate<Boolean> {

    override fun test(ended: Boolean): Boolean = !ended
}
