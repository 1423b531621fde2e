/*
 * Reports playback progress to a heartbeat API while content plays. start builds an RxJava loop in
 * which a BehaviorSubject holds the wait in milliseconds. Its values go through switchMap with
 * HeartbeatTrigger and flatMap with HeartbeatFlatMapper(this), and each response pushes the next
 * wait back into the subject. The player callbacks playing, paused and update change fields that
 * createBeaconPayload and sendHeartbeat read, and playing restarts the loop when acknowledgements
 * have gone stale. stop disposes the loop and runs a separate one-shot stop pipeline, and all
 * observer callbacks run on the main thread.
 */
package com.galrefen.sdk.android.beacon

import beaconfunctions.BeaconErrorHandler
import beaconfunctions.BooleanStopFilter
import beaconfunctions.HeartbeatFlatMapper
import beaconfunctions.HeartbeatResponseMapper
import beaconfunctions.HeartbeatTrigger
import beaconfunctions.StopErrorConsumer
import beaconfunctions.StopRequestMapper
import beaconfunctions.StopResponseHandler
import beaconfunctions.StopSuccessConsumer
import android.os.SystemClock
import com.alletec.doris.sdk.beacon.BeaconPayload
import com.alletec.doris.sdk.playback.ApiConfig
import com.alletec.doris.sdk.playback.AuthManager
import com.alletec.doris.sdk.playback.PlaybackService
import com.alletec.doris.sdk.playback.PlaybackServiceImpl
import com.alletec.doris.sdk.playback.internal.HttpResponse
import com.alletec.doris.service.BeaconService
import com.alletec.doris.service.BeaconService.BeaconAction
import com.alletec.doris.service.BeaconService.BeaconContext
import com.alletec.doris.service.BeaconService.BeaconContextType
import com.alletec.doris.service.BeaconService.BeaconError
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.galrefen.sdk.android.GalrefenSdk
import com.galrefen.sdk.android.utils.UuidProvider
import com.galrefen.sdk.android.utils.toBeaconWatchContextList
import com.galrefen.sdk.android.utils.toIntOrZero
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import retrofit2.HttpException

internal class BeaconServiceImpl(
    authManager: AuthManager,
    apiConfig: ApiConfig,
) : BeaconService {

    /**
     * Shared instance from PlaybackServiceImpl.getInstance, used here only by sendHeartbeat for
     * real heartbeat calls.
     */
    private val playbackService: PlaybackService = PlaybackServiceImpl.getInstance(apiConfig, authManager)
    /**
     * Handle of the running heartbeat loop, set in onSubscribe and disposed by start, playing and
     * stop so that a restart cancels the previous loop.
     */
    private var updateDisposable: Disposable? = null

    private var beaconContext: BeaconContext? = null

    private var contentId: Int = 0
    private var startTimeMillis: Long = 0
    private var progress: Long = 0
    private var isLive: Boolean = false
    private var paused: Boolean = false
    private var beaconAction: BeaconAction = BeaconAction.VOD

    /**
     * Seconds between heartbeats, replaced by every response and multiplied by 1000 wherever it
     * becomes a delay or a staleness window.
     */
    private var heartbeatInterval = 30
    /**
     * Compared against SystemClock.elapsedRealtime, not wall-clock time; the check in playing
     * reads it only after an acknowledgement has set it.
     */
    private var lastAckTimeMillis = -Long.MAX_VALUE
    private var heartbeatAcknowledged = false // Set once the server acknowledges a heartbeat.
    internal var ended = false
    /**
     * Progress echoed by the last response, real or mocked; it starts at -1 so it differs from any
     * non-negative position in the first paused comparison.
     */
    private var lastProgress: Int? = -1

    private var errorCallback: BeaconService.ErrorCallback? = null

    override fun start(
        contentId: String,
        isLive: Boolean,
        playWhenReady: Boolean,
        actionType: BeaconAction,
        beaconContext: BeaconContext?,
        callback: BeaconService.ErrorCallback
    ) {
        // Cancelling the old loop before resetting the flags stops a late response from the
        // previous session from marking this one acknowledged.
        updateDisposable?.dispose()
        heartbeatAcknowledged = false
        ended = false

        errorCallback = callback

        this.isLive = isLive
        beaconAction = actionType

        paused = !playWhenReady
        this.contentId = contentId.toIntOrZero()
        // Wall-clock start time goes into every payload, while acknowledgement timing uses
        // elapsedRealtime instead.
        startTimeMillis = System.currentTimeMillis()

        this.beaconContext = beaconContext

        LogInstrumentation.d(GalrefenSdk.TAG, "Start beacon reporting.")
        // Seeded with 0 so the first heartbeat is triggered at once; later values are the interval
        // in milliseconds, and switchMap drops the previous trigger whenever a new value arrives.
        val subject = BehaviorSubject.createDefault(0)
        val obs = subject.switchMap(HeartbeatTrigger).flatMap(HeartbeatFlatMapper(this)).doOnError(
            BeaconErrorHandler(this)
        )
        // Upstream work subscribes on the io scheduler, while the observer below runs on the main
        // thread.
        obs.observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(object : Observer<HttpResponse.Beacon> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                updateDisposable = d
            }

            override fun onNext(response: HttpResponse.Beacon) {
                // Pushing interval * 1000 into the subject drives the next cycle through
                // HeartbeatTrigger; for example, an interval of 30 emits 30000.
                heartbeatInterval = response.heartbeatInterval
                subject.onNext(heartbeatInterval * 1000)
                // Status -1 marks a locally mocked response, so paused cycles neither count as an
                // acknowledgement nor refresh lastAckTimeMillis.
                if (response.status != -1) {
                    heartbeatAcknowledged = true
                    lastAckTimeMillis = SystemClock.elapsedRealtime()
                }
                lastProgress = response.progress
            }

            override fun onError(e: Throwable) {
                // stop runs first, so the loop is disposed and the stop pipeline started before
                // the error is reported.
                stop()
                LogInstrumentation.d(GalrefenSdk.TAG, "Beacon error: $e")
                // HTTP 403, 401 and 409 map to specific errors; any other code, or a non-HTTP
                // failure such as a network exception, becomes UNKNOWN.
                val error = when {
                    e !is HttpException -> BeaconError.UNKNOWN
                    e.code() == 403 -> BeaconError.GEO_RESTRICTED
                    e.code() == 401 -> BeaconError.ACCESS_FORBIDDEN
                    e.code() == 409 -> BeaconError.CONFLICT_ANOTHER_SESSION
                    else -> BeaconError.UNKNOWN
                }
                errorCallback?.onFatalError(error)
            }
        })
    }

    override fun playing() {
        paused = false
        if (heartbeatAcknowledged && !ended) {
            // The loop restarts only when the last acknowledgement is older than one interval.
            // With a 30 s interval and an ack at 100000 ms, a call at 131000 ms restarts it, while
            // a call at 129000 ms leaves the current loop running.
            if (SystemClock.elapsedRealtime() > lastAckTimeMillis + heartbeatInterval * 1000) {
                updateDisposable?.dispose()

                // The fresh subject emits 0, so a heartbeat goes out immediately when playback
                // resumes after a stale gap.
                val subject = BehaviorSubject.createDefault(0)
                val obs = subject.switchMap(HeartbeatTrigger).flatMap(HeartbeatFlatMapper(this)).doOnError(
                    BeaconErrorHandler(this)
                )
                obs.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<HttpResponse.Beacon> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        updateDisposable = d
                    }

                    override fun onNext(response: HttpResponse.Beacon) {
                        heartbeatInterval = response.heartbeatInterval
                        subject.onNext(heartbeatInterval * 1000)
                        if (response.status != -1) {
                            heartbeatAcknowledged = true
                            lastAckTimeMillis = SystemClock.elapsedRealtime()
                        }
                        lastProgress = response.progress
                    }

                    override fun onError(e: Throwable) {
                        stop()
                        LogInstrumentation.d(GalrefenSdk.TAG, "Beacon error: $e")
                        val error = when {
                            e !is HttpException -> BeaconError.UNKNOWN
                            e.code() == 403 -> BeaconError.GEO_RESTRICTED
                            e.code() == 401 -> BeaconError.ACCESS_FORBIDDEN
                            e.code() == 409 -> BeaconError.CONFLICT_ANOTHER_SESSION
                            else -> BeaconError.UNKNOWN
                        }
                        errorCallback?.onFatalError(error)
                    }
                })
            }
        }
    }

    override fun paused() {
        // Only flips the flag: the loop keeps running, and sendHeartbeat decides whether to answer
        // locally.
        paused = true
    }

    override fun stop() {
        LogInstrumentation.d(GalrefenSdk.TAG, "Beacon reporting stopped.")
        // Disposing first ends the heartbeat loop before the stop request is built.
        updateDisposable?.dispose()
        paused = false
        // One-shot pipeline seeded with the current ended flag; BooleanStopFilter decides from
        // that flag whether the stop request goes out, and the request runs on io with its result
        // observed on the main thread.
        Observable
            .just(ended)
            .filter(BooleanStopFilter)
            .flatMap(StopRequestMapper(this))
            .doOnNext(StopResponseHandler(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(StopSuccessConsumer, StopErrorConsumer)
    }

    override fun update(progress: Long) {
        // Stored in milliseconds; createBeaconPayload converts it to whole seconds.
        this.progress = progress
    }

    /**
     * Progress is truncated to whole seconds, so 65400 ms becomes 65, and live content sends null
     * progress. The context type falls back to STANDARD when no context was given.
     */
    internal fun createBeaconPayload(isLast: Boolean): BeaconPayload {
        return BeaconPayload(
            beaconAction.value,
            startTimeMillis,
            contentId.toString(),
            UuidProvider.uuid,
            if (!isLive) TimeUnit.MILLISECONDS.toSeconds(progress).toInt() else null,
            // "LAST" when requested, otherwise "FIRST" until a heartbeat is acknowledged.
            if (isLast) "LAST" else if (heartbeatAcknowledged) null else "FIRST",
            (beaconContext?.type ?: BeaconContextType.STANDARD).value,
            beaconContext?.watchContextList?.toBeaconWatchContextList()
        )
    }

    internal fun mockBeaconResponse(payload: BeaconPayload): HttpResponse.Beacon {
        // Keeps the current interval so the cadence is unchanged, and copies the payload progress
        // so lastProgress keeps matching while still paused.
        return HttpResponse.Beacon(-1, heartbeatInterval).setProgress(payload.progress)
    }

    internal fun sendHeartbeat(payload: BeaconPayload): Observable<HttpResponse.Beacon> {
        // While paused with unchanged progress (or live), answer locally instead of calling the API.
        return if (paused && (isLive || lastProgress == payload.progress)) {
            Observable.just(mockBeaconResponse(payload))
        } else {
            playbackService.heartbeat(payload).map(HeartbeatResponseMapper(payload))
        }
    }

    internal fun shouldTerminate(e: Throwable): Boolean {
        // True only for the three codes that onError maps to specific BeaconErrors.
        return e is HttpException && listOf(401, 403, 409).contains(e.code())
    }
}
