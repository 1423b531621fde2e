/*
 * RxJava function that turns each timer tick into a heartbeat request, so a flatMap over ticks
 * yields the server's answers.
 */
package beaconfunctions

import com.alletec.doris.sdk.playback.internal.HttpResponse
import com.galrefen.sdk.android.beacon.BeaconServiceImpl
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

/**
 * On each tick, sends a heartbeat with the current progress.
 */
internal class HeartbeatFlatMapper(
    private val beaconService: BeaconServiceImpl,
) : Function<Long, ObservableSource<HttpResponse.Beacon>> {

    /**
     * Passes false for a regular payload; StopRequestMapper passes true for the final one.
     */
    override fun apply(tick: Long): ObservableSource<HttpResponse.Beacon> =
        beaconService.sendHeartbeat(beaconService.createBeaconPayload(false))
}
