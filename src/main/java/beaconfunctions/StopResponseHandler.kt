package beaconfunctions

import com.alletec.doris.sdk.playback.internal.HttpResponse
import com.galrefen.sdk.android.beacon.BeaconServiceImpl
import io.reactivex.rxjava3.functions.Consumer

/**
 * Marks the session ended once its last heartbeat is answered, so a second stop sends nothing.
 */
internal class StopResponseHandler(
    private val beaconService: BeaconServiceImpl,
) : Consumer<HttpResponse.Beacon> {

    override fun accept(response: HttpResponse.Beacon) {
        beaconService.ended = true
    }
}
