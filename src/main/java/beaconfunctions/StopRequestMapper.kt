/*
 * RxJava function that turns a Boolean from the stop stream into the session's final heartbeat
 * request.
 */
package beaconfunctions

import com.alletec.doris.sdk.playback.internal.HttpResponse
import com.galrefen.sdk.android.beacon.BeaconServiceImpl
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

/**
 * Sends the session's last heartbeat ("LAST").
 */
internal class StopRequestMapper(
    private val beaconService: BeaconServiceImpl,
) : Function<Boolean, ObservableSource<HttpResponse.Beacon>> {

    /**
     * Passing true builds the last payload, where HeartbeatFlatMapper passes false for regular
     * ticks.
     */
    override fun apply(ended: Boolean): ObservableSource<HttpResponse.Beacon> =
        beaconService.sendHeartbeat(beaconService.createBeaconPayload(true))
}
