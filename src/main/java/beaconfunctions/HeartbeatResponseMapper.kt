package beaconfunctions

import com.alletec.doris.sdk.beacon.BeaconPayload
import com.alletec.doris.sdk.playback.internal.HttpResponse
import io.reactivex.rxjava3.functions.Function

/**
 * Records in the server's answer the progress that was sent, so the next paused heartbeat can
 * tell whether anything changed.
 */
internal class HeartbeatResponseMapper(
    private val payload: BeaconPayload,
) : Function<HttpResponse.Beacon, HttpResponse.Beacon> {

    override fun apply(response: HttpResponse.Beacon): HttpResponse.Beacon =
        response.setProgress(payload.progress)
}
