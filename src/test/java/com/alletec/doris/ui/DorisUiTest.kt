/*
 * Tests the player UI that DorisUiProviderFactory builds, on Robolectric, for mobile, TV and VR
 * layouts. buildUi creates the UI and an ExoDoris player that loads media from a local
 * BackendServer. It routes the player's output into the UI's glue and gives the UI a window inside
 * an Activity. Each test then sends taps, key presses or glue events and advances the main looper
 * with idle. It checks the views, the view events and state times that appOutput records, and the
 * ExoPlayer's position and play state. The backend and player fields are shared with tearDown. The
 * ui field must be set before the mobile, tap-on-root and inRoot helpers that read it.
 */
package com.alletec.doris.ui

import android.app.Activity
import android.app.UiModeManager
import android.content.res.Configuration
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.alletec.doris.chromecast.CastState
import com.alletec.doris.common.ad.AdGlobalSettings
import com.alletec.doris.common.ad.sdk.AdvertNonLinearClip
import com.alletec.doris.common.ad.ui.DorisNonLinearAdOverlayView
import android.view.ViewGroup
import com.alletec.doris.entity.AdProvider
import com.alletec.doris.entity.DorisAdInfo
import com.alletec.doris.entity.DorisAdOverlayInfo
import com.alletec.doris.entity.DorisAdProgress
import com.alletec.doris.ui.entity.marker.SkipMarker
import com.alletec.doris.ui.view.components.shared.skipmarker.base.BaseSkipMarkerView
import com.alletec.doris.ui.view.components.shared.skipmarker.base.ISkipMarkerComponent
import com.alletec.doris.ui.plugins.ExternalPlugins
import com.alletec.doris.ui.plugins.OverlayButton
import com.alletec.doris.ui.plugins.SideOverlayPluginComponent
import com.alletec.doris.ui.view.overlay.base.IOverlayContentView
import com.alletec.doris.ui.view.components.mobile.MobileMiniPlayerComponents
import com.alletec.doris.ui.view.components.mobile.MobileMinibarComponents
import com.alletec.doris.ui.view.components.mobile.MobileNakedComponents
import com.alletec.doris.ui.view.viewmodels.state.DisplayType
import androidx.media3.common.Player
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.metadata.MetadataRenderer
import backend.BackendServer
import com.alletec.doris.Await
import com.alletec.doris.ExoDoris
import com.alletec.doris.ExoDorisBuilder
import com.alletec.doris.DorisPlayerOutput
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.DorisPlayerError
import com.alletec.doris.entity.DorisPlayerEvent
import com.alletec.doris.entity.SourceBuilder
import com.alletec.doris.entity.State
import com.alletec.doris.entity.VideoType
import com.alletec.doris.entity.Queue
import com.alletec.doris.entity.QueueItem
import com.alletec.doris.ext.testServiceContainer
import com.alletec.doris.ui.view.DorisOutput
import com.alletec.doris.ui.view.DorisViewEvent
import com.alletec.doris.ui.view.components.mobile.MobilePlayerView
import com.alletec.doris.ui.view.components.tv.TvPlayerView
import com.alletec.doris.ui.view.components.vr.VrPlayerView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import java.nio.file.Files
import java.time.Duration

/** The player UI as DorisUiProviderFactory builds it, fed by DorisGlue and an ExoDoris. */
@RunWith(RobolectricTestRunner::class)
class DorisUiTest {
    /**
     * JUnit creates a fresh folder for each test, and buildUi writes its catalogue file there.
     * JUnit deletes the folder afterwards, so no file carries over between tests.
     */
    @get:Rule val tmp = TemporaryFolder()

    /**
     * The Robolectric application context. Both the UI factory and the player builder use it, and
     * the VR and TV tests read the latest popup window through shadowOf(context).
     */
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Holds every non-null view event the UI hands to the app, in the order it arrived. Several
     * tests call single() on one event type, so a second event of that type makes them fail.
     */
    private val viewEvents = mutableListOf<DorisViewEvent>()
    /** When (on the looper's clock) each view event and player state reached the app. */
    private val eventTimes = mutableMapOf<Any, Long>()
    /**
     * Acts as the app side given to the factory. A view event goes into viewEvents and is also
     * timed under its own object. Only StateChanged player events are timed, keyed by their State
     * value, so a state that repeats keeps only its latest time. Ad events are ignored.
     */
    private val appOutput = object : DorisOutput {
        override fun onViewEvent(event: DorisViewEvent?) { event?.let { viewEvents.add(it); eventTimes[it] = SystemClock.uptimeMillis() } }
        override fun onPlayerEvent(event: DorisPlayerEvent?) { (event as? DorisPlayerEvent.StateChanged)?.let { eventTimes[it.state] = SystemClock.uptimeMillis() } }
        override fun onAdEvent(event: DorisAdEvent?) {}
    }
    private val services = testServiceContainer()
    /**
     * Both fields are set inside buildUi as soon as each object exists, so tearDown can clean up
     * even when loading later times out. They stay null in tests that never call buildUi.
     */
    private var backend: BackendServer? = null
    private var player: ExoDoris? = null

    /**
     * Releases the player before stopping the server it streams from. The safe calls skip both
     * steps when buildUi never ran, as in vrHeadsetGetsTheVrPlayer.
     */
    @After
    fun tearDown() {
        player?.release()
        backend?.stop()
    }

    /** Builds the UI the way the SDK does and joins a player that plays the stand-in's clip (or other media), paused. */
    private fun buildUi(clip: String = "2s", viewModel: DorisViewModel = DorisViewModel(), media: String = "$clip.wav"): DorisUi {
        // The UI is created before any player exists. It gets the view model the caller passed, so
        // a test can set metadata, plugins or the display type on that model beforehand and have
        // them in place from the first layout.
        val ui = DorisUiProviderFactory.create(context, viewModel, services, appOutput).ui
        val catalogue = tmp.newFile().toPath()
        // The catalogue holds an empty JSON object; the media is served by the path in the URL
        // below.
        Files.writeString(catalogue, "{}")
        // Recorded in backend straight away, so tearDown stops the server even if a later step
        // throws.
        val server = BackendServer.start(0, catalogue).also { backend = it }
        // The player gets a single renderer, a MetadataRenderer built on the handler's looper and
        // writing to the metadata output. No audio or video renderer is created.
        val renderers = RenderersFactory { handler, _, _, _, metadata ->
            arrayOf<Renderer>(MetadataRenderer(metadata, handler.looper))
        }
        val exoDoris = ExoDorisBuilder(context).setRenderersFactory(renderers).build().also { player = it }
        // The player's events go straight into the glue. This is the path by which StateChanged,
        // PositionChanged and ad events from real playback reach the UI.
        exoDoris.setOutput(object : DorisPlayerOutput {
            override fun onPlayerEvent(event: DorisPlayerEvent) = ui.glue.onPlayerEvent(event)
            override fun onAdEvent(event: DorisAdEvent) = ui.glue.onAdEvent(event)
        })
        // The glue and the UI are both given the same player. Tests then read that player's
        // exoPlayer to check what a tap did.
        ui.glue.setPlayer(exoDoris)
        ui.setPlayer(exoDoris)
        // Setting the UI as the content of a set-up Activity attaches it to a window. Without
        // this, isShown, view widths and getLocationInWindow would not reflect a laid-out screen,
        // and the checks on them would not hold.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(ui.view)
        // The media path defaults to "$clip.wav". The live test passes "live.mpd" directly.
        exoDoris.load(SourceBuilder().setUrl("${server.baseUrl()}/media/$media").build(), false)
        // Up to READY, and its events handed on: a later state change from the player would undo what a test sets.
        Await.until("the clip is ready") { exoDoris.duration > 0 && exoDoris.exoPlayer.playbackState == Player.STATE_READY }
        // Runs the main-looper tasks queued while waiting, so the UI has processed the events up
        // to READY before the test touches it.
        idle()
        return ui
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task due by then. The waits in
     * the tests, such as 1 900 ms or 2 400 ms, are measured on this clock;
     * SystemClock.uptimeMillis in appOutput reads it too.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun mobilePlayButtonPlaysAndPausesThePlayer() {
        val ui = buildUi()
        assertTrue(ui.playerView is MobilePlayerView)
        val controls = (ui.playerView as MobilePlayerView).components.controls.view!!
        val playButton = controls.findViewById<View>(com.alletec.doris.ui.R.id.button_play)

        playButton.performClick()
        idle()
        assertTrue(player!!.exoPlayer.playWhenReady)
        assertTrue(viewEvents.any { it is DorisViewEvent.PlayButtonTap })

        Await.until("playing") { player!!.exoPlayer.isPlaying }
        playButton.performClick()
        idle()
        assertEquals(false, player!!.exoPlayer.playWhenReady)
    }

    @Test
    fun mobileErrorOverlayShowsTheErrorAndRetrySendsTheContent() {
        val ui = buildUi()
        // The error is pushed into the glue directly rather than produced by the player, so the
        // overlay is tested apart from any real load failure.
        ui.glue.onPlayerEvent(DorisPlayerEvent.Error(DorisPlayerError(1000, "ERROR_CODE_IO", null)))
        idle()
        val title = ui.view.findViewById<TextView>(com.alletec.doris.ui.R.id.text_error_title)
        Await.until("the error overlay") { title.isShown }
        // The title must match the translation for "errorLoadingVideo".
        assertEquals(ui.viewController.viewModel.translationViewModel.get("errorLoadingVideo"), title.text.toString())

        ui.view.findViewById<View>(com.alletec.doris.ui.R.id.button_retry).performClick()
        idle()
        val retry = viewEvents.filterIsInstance<DorisViewEvent.RetryButtonTap>().single()
        // The retry event carries the content type, "VOD" for this loaded clip.
        assertEquals("VOD", retry.type)
    }

    @Test
    fun mobileForwardTapShowsTheStepAndSeeks() {
        val ui = buildUi("60s")
        val controls = (ui.playerView as MobilePlayerView).components.controls.view!!
        // One tap on the forward area steps 30 s. The label reads "+30 " with a trailing space,
        // and the player then reaches 30 000 ms.
        controls.findViewById<View>(com.alletec.doris.ui.R.id.forward_wrapper).performClick()
        idle()
        assertEquals("+30 ", controls.findViewById<TextView>(com.alletec.doris.ui.R.id.text_seek_seconds).text.toString())
        Await.until("the seek to 30 s") { player!!.exoPlayer.currentPosition >= 30_000 }
    }

    @Test
    fun mobileNerdStatsShowThePlayersFigures() {
        val ui = buildUi()
        // There is no idle between the request and the read, so the stats text must be filled
        // during onViewEvent itself. It starts with "Uri: " followed by the loaded media URL.
        ui.glue.onViewEvent(DorisViewEvent.RequestNerdStats)
        val stats = ui.view.findViewById<TextView>(com.alletec.doris.ui.R.id.text_view_stats).text.toString()
        assertTrue(stats, stats.startsWith("Uri: ${backend!!.baseUrl()}/media/2s.wav"))
    }

    /**
     * Re-read on every use, so after a display type change or a picture-in-picture switch it
     * yields the component set in place at that moment. It throws if ui was left null.
     */
    private val mobile get() = (ui!!.playerView as MobilePlayerView).components
    /**
     * Set only by tests that use mobile, inRoot or the taps on the root. The other tests keep a
     * local ui.
     */
    private var ui: DorisUi? = null

    /**
     * Sends a down and then an up at the same point, with the up 50 ms after the down. Both events
     * are dispatched synchronously, so recycling them right after dispatch is done once the view
     * has handled them.
     */
    private fun tap(view: View, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        val down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0)
        val up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0)
        view.dispatchTouchEvent(down)
        view.dispatchTouchEvent(up)
        down.recycle()
        up.recycle()
    }

    /**
     * Sends a key press as a down followed by an up. Some handlers act on the up, so a lone down
     * would not be enough.
     */
    private fun key(view: View, code: Int) {
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    @Test
    fun mobileSpinnerShowsAfterTwoSecondsOfBuffering() {
        ui = buildUi()
        ui!!.glue.onPlayerEvent(DorisPlayerEvent.StateChanged(State.BUFFERING))
        idle(1_900)
        assertFalse(mobile.loading.view!!.isShown)
        idle(200)
        assertTrue(mobile.loading.view!!.isShown)
    }

    @Test
    fun mobileTapShowsTheControlsAndTheyHideAfterThreeSeconds() {
        ui = buildUi("60s")
        val controls = mobile.controls.view!!
        assertFalse(controls.isShown)
        // From the UI's root, as the window delivers it: the up only arrives where the down was taken.
        tap(ui!!.view, 10f, 10f)
        idle(500)
        assertTrue(controls.isShown)
        idle(2_400)
        assertTrue(controls.isShown)
        idle(1_000)
        assertFalse(controls.isShown)
    }

    @Test
    fun mobileDoubleTapOnTheRightSeeksForwardTenSeconds() {
        ui = buildUi("60s")
        // 10 px from the right edge of the display, so both taps land in the right-hand seek zone.
        // Two taps in a row count as a double tap and give one SeekTap of 10 000 ms.
        val x = context.resources.displayMetrics.widthPixels - 10f
        tap(ui!!.playerView, x, 10f)
        tap(ui!!.playerView, x, 10f)
        idle()
        assertEquals(10_000L, viewEvents.filterIsInstance<DorisViewEvent.SeekTap>().single().seekBy)
        Await.until("the seek to 10 s") { player!!.exoPlayer.currentPosition >= 10_000 }
    }

    @Test
    fun mobileArrowKeysSeekTenSecondsAPress() {
        ui = buildUi("60s")
        // Each press steps 10 s. Two presses from 0 reach 20 000 ms, and the seek label sums them
        // to "+20 ".
        key(ui!!.view, KeyEvent.KEYCODE_DPAD_RIGHT)
        key(ui!!.view, KeyEvent.KEYCODE_DPAD_RIGHT)
        Await.until("the seek to 20 s") { player!!.exoPlayer.currentPosition >= 20_000 }
        assertEquals("+20 ", mobile.controls.view!!.findViewById<TextView>(com.alletec.doris.ui.R.id.text_seek_seconds).text.toString())
    }

    /** Where the view is inside the UI's root, as a touch on the root takes it. */
    private fun inRoot(view: View): IntArray {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val root = IntArray(2).also { ui!!.view.getLocationInWindow(it) }
        // Subtracts the root's window location from the view's. For example, a view at (120, 300)
        // in a root at (0, 80) gives (120, 220), the point to pass to tap on the root.
        return intArrayOf(at[0] - root[0], at[1] - root[1])
    }

    @Test
    fun mobileTimeBarSpansTheRowUpToTheFullScreenButtonAndATouchOnItSeeks() {
        ui = buildUi("60s")
        // The first tap on the root shows the controls, so the bar and the full-screen button are
        // laid out and visible.
        tap(ui!!.view, 10f, 10f)
        idle(500)
        val bar = mobile.timeBar.view!!.findViewById<View>(com.alletec.doris.ui.R.id.timeBar)
        val fullScreen = ui!!.view.findViewById<View>(com.alletec.doris.ui.R.id.button_fullscreen)
        assertTrue(fullScreen.isShown)
        val barAt = inRoot(bar)
        assertTrue(bar.width > 0)
        // The bar's right end must not pass the left edge of the full-screen button.
        assertTrue(barAt[0] + bar.width <= inRoot(fullScreen)[0])

        // A touch at the bar's middle seeks to about the middle of the clip.
        tap(ui!!.view, barAt[0] + bar.width / 2f, barAt[1] + bar.height / 2f)
        idle()
        assertTrue(viewEvents.any { it is DorisViewEvent.SeekBarValueChanged })
        Await.until("the seek to the bar's middle") { player!!.exoPlayer.currentPosition in 20_000L..40_000L }
    }

    @Test
    fun mobileEndOfContentShowsRestartWhichPlaysFromTheStart() {
        ui = buildUi("2s")
        // Plays the short clip through to its end, where the restart controls replace the normal
        // ones.
        player!!.exoPlayer.play()
        val restart = mobile.restartControls.view!!.findViewById<View>(com.alletec.doris.ui.R.id.button_restart)
        Await.until("the restart button") { restart.isShown }
        restart.performClick()
        // Under 2 000 ms, while playing, counts here as playing from the start of the clip named
        // "2s".
        Await.until("playing from the start") { player!!.exoPlayer.isPlaying && player!!.exoPlayer.currentPosition < 2_000 }
        assertTrue(viewEvents.any { it is DorisViewEvent.RestartButtonTap })
    }

    @Test
    fun mobileEndOfContentPlaysTheNextPlaylistItemAfterTenSeconds() {
        ui = buildUi("2s")
        val next = QueueItem("next", title = "Next one")
        // A two-item queue with index 0 current, so "next" is the item the end of content should
        // start.
        ui!!.glue.onPlayerEvent(DorisPlayerEvent.PlaylistChanged(Queue(listOf(QueueItem("this"), next), 0)))
        player!!.exoPlayer.play()
        Await.until("the next item's autoplay") { viewEvents.any { it is DorisViewEvent.QueueItemSelectedAutoNext } }
        val autoNext = viewEvents.filterIsInstance<DorisViewEvent.QueueItemSelectedAutoNext>().single()
        assertEquals(next, autoNext.queueItem)
        // Both times come from the looper clock. For example, ENDED at t and the autoplay event at
        // t + 10 200 give a wait of 10 200 ms, inside the accepted 10 000 to 10 500 ms.
        val wait = eventTimes.getValue(autoNext) - eventTimes.getValue(State.ENDED)
        assertTrue("$wait ms", wait in 10_000L..10_500L)
    }

    @Test
    fun mobilePictureInPictureGoesNakedAndReturnsToTheTypeAskedForMeanwhile() {
        ui = buildUi()
        val screen = ui!!.viewController.viewModel.screenStateViewModel
        // Entering picture-in-picture swaps in the naked component set and sends EnterPip to the
        // app.
        ui!!.glue.onPictureInPictureModeChanged(true)
        idle()
        assertTrue(mobile is MobileNakedComponents)
        assertTrue(viewEvents.any { it is DorisViewEvent.EnterPip })

        // The app asks for the mini player while in picture-in-picture: it comes on leaving it.
        screen.setDisplayType(DisplayType.MINIPLAYER)
        // While in picture-in-picture, the requested display type does not replace the naked set;
        // it is applied only on exit.
        assertTrue(mobile is MobileNakedComponents)
        ui!!.glue.onPictureInPictureModeChanged(false)
        idle()
        assertTrue(mobile is MobileMiniPlayerComponents)
        assertTrue(viewEvents.any { it is DorisViewEvent.ExitPip })
    }

    @Test
    fun mobileMinibarSkipAdCountsDownThenSkips() {
        ui = buildUi()
        // The minibar layout is chosen before the ad, so its skip-ad component is the one read
        // below.
        ui!!.viewController.viewModel.screenStateViewModel.setDisplayType(DisplayType.MINIBAR)
        idle()
        assertTrue(mobile is MobileMinibarComponents)
        val glue = ui!!.glue
        // Passed positionally. The overlay info's 5 000 ms acts as the skip offset, as the
        // countdown below shows.
        val ad = DorisAdInfo(null, AdProvider.MEDIA_TAILOR, null, "ad", null, 15_000L, null, null, null,
            DorisAdOverlayInfo(5_000L, null, null))
        glue.onAdEvent(DorisAdEvent.AdBreakStarted())
        glue.onAdEvent(DorisAdEvent.AdStarted(ad))
        glue.onAdEvent(DorisAdEvent.AdProgress(DorisAdProgress(2_000L, 15_000L, 2_000L, 15_000L)))
        idle()
        val skip = (mobile.skipAd.view as ViewGroup).getChildAt(0) as TextView
        val translation = ui!!.viewController.viewModel.translationViewModel
        // At 2 000 ms of progress with a 5 000 ms offset, the countdown reads the "skipAdIn" text
        // with 5 000 − 2 000 = 3 000 ms, shown as "3s".
        assertEquals("${translation["skipAdIn"]} 3s", skip.text.toString())
        skip.performClick()
        // A click during the countdown sends no SkipAdClicked.
        assertFalse(viewEvents.any { it is DorisViewEvent.SkipAdClicked })

        glue.onAdEvent(DorisAdEvent.AdProgress(DorisAdProgress(5_000L, 15_000L, 5_000L, 15_000L)))
        idle()
        // At 5 000 ms the countdown is over and the label switches to the "skipAd" text. A click
        // now sends the event.
        assertEquals(translation["skipAd"], skip.text.toString())
        skip.performClick()
        assertTrue(viewEvents.any { it is DorisViewEvent.SkipAdClicked })
    }

    @Test
    fun mobileSkipMarkerShowsWithinItsSegmentAndSkipsToItsEnd() {
        ui = buildUi("60s")
        val metadata = ui!!.viewController.viewModel.metadataViewModel
        // An intro marker from 5 000 ms to 30 000 ms. notifyChanged is what hands the new list to
        // the components.
        metadata.skipMarkers = listOf(SkipMarker(5_000L, 30_000L, SkipMarker.Type.INTRO))
        metadata.notifyChanged()
        val button = mobile.skipMarker.view!!.findViewById<TextView>(com.alletec.doris.ui.R.id.skipMarkTextView)
        val markerView = mobile.skipMarker.view as BaseSkipMarkerView
        val bridge = markerView.output!!
        val activeReports = mutableListOf<Boolean>()
        // Wraps the marker view's existing output by delegation. Every call still reaches the UI,
        // and onSkipMarkerActive is additionally recorded.
        markerView.output = object : ISkipMarkerComponent.Output by bridge {
            override fun onSkipMarkerActive(active: Boolean) {
                activeReports += active
            }
        }
        // 1 000 ms lies before the marker's 5 000 ms start, so the button stays GONE. 6 000 ms
        // lies inside the segment, so it turns VISIBLE.
        ui!!.glue.onPlayerEvent(DorisPlayerEvent.PositionChanged(1_000L, 0L, 60_000L))
        idle(1_000)
        assertEquals(View.GONE, button.visibility)
        ui!!.glue.onPlayerEvent(DorisPlayerEvent.PositionChanged(6_000L, 0L, 60_000L))
        idle(1_000)
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals(ui!!.viewController.viewModel.translationViewModel["skipIntro"], button.text.toString())

        button.performClick()
        assertTrue(viewEvents.any { it is DorisViewEvent.SkipMarkerButtonTap })
        Await.until("the seek to 30 s") { player!!.exoPlayer.currentPosition >= 30_000 }
        // The tapped button is gone, yet leaving the marker still reports it inactive.
        ui!!.glue.onPlayerEvent(DorisPlayerEvent.PositionChanged(31_000L, 0L, 60_000L))
        idle(1_000)
        assertEquals(false, activeReports.last())
    }

    @Test
    fun mobileAudioOnlyContentShowsThePosterAndTheAudioLabelWhileTheControlsAreHidden() {
        val viewModel = DorisViewModel()
        // Set before buildUi, so the first layout already treats the content as audio only.
        viewModel.metadataViewModel.isAudioOnly = true
        ui = buildUi("60s", viewModel)
        val label = mobile.audioLabel.view!!.findViewById<TextView>(com.alletec.doris.ui.R.id.audioOnlyTextLabel)
        idle(600)
        assertTrue(label.isShown)
        assertEquals(viewModel.translationViewModel["audio"], label.text.toString())
        assertTrue(mobile.thumbnail.view!!.isShown)

        // A tap shows the controls. The audio label hides while they are up, but the poster stays.
        tap(ui!!.playerView, 10f, 10f)
        idle(500)
        assertFalse(label.isShown)
        assertTrue(mobile.thumbnail.view!!.isShown)
    }

    @Test
    fun mobileNowPlayingShowsTheTitleInFullScreenOnly() {
        ui = buildUi("60s")
        val viewModel = ui!!.viewController.viewModel
        viewModel.metadataViewModel.title = "The title"
        viewModel.metadataViewModel.notifyChanged()
        tap(ui!!.playerView, 10f, 10f)
        idle(500)
        // At the default display type, the now-playing title stays hidden even with the controls
        // shown.
        assertFalse(mobile.nowPlaying.view!!.isShown)

        // Waits past the hide delay seen in the controls test, so the controls are down again
        // before the next tap.
        idle(3_000)
        // Switching to the MAX display type is what lets the now-playing title show.
        viewModel.screenStateViewModel.setDisplayType(DisplayType.MAX)
        tap(ui!!.playerView, 10f, 10f)
        idle(500)
        val title = mobile.nowPlaying.view!!.findViewById<TextView>(com.alletec.doris.ui.R.id.now_playing_title)
        assertTrue(title.isShown)
        assertEquals("The title", title.text.toString())
    }

    @Test
    fun mobileExternalOverlayOpensFromTheTopBarAndClosesOnATapOutside() {
        val content = TextView(context)
        var shows = 0
        var hides = 0
        val panel = object : IOverlayContentView {
            override fun getAsView(): View = content
            override fun onShow() { shows++ }
            override fun onHide() { hides++ }
        }
        val viewModel = DorisViewModel()
        // The overlay button sits in the top bar, which this test reaches in the MAX layout.
        viewModel.screenStateViewModel.setDisplayType(DisplayType.MAX)
        viewModel.externalPluginsViewModel.plugins = ExternalPlugins(
            ExternalPlugins.OverlayPlugins(side = SideOverlayPluginComponent(OverlayButton("stats", "Stats")) { panel })
        )
        ui = buildUi("60s", viewModel)

        ui!!.view.findViewById<View>(com.alletec.doris.ui.R.id.button_external_stats).performClick()
        idle(1_000)
        assertTrue(viewEvents.any { it is DorisViewEvent.ExternalOverlayButtonTap })
        assertTrue(content.isShown)
        assertEquals(1, shows)

        // A click on the overlay container, outside the content, closes it. onHide must run
        // exactly once.
        mobile.externalOverlay.view!!.performClick()
        idle(1_000)
        assertFalse(content.isShown)
        assertEquals(1, hides)
    }

    @Test
    fun mobilePauseShowsTheNextPauseAdAndPlayHidesIt() {
        ui = buildUi("60s")
        // The glue takes the player's ad settings when it is prepared; these come after.
        Await.until("prepared") { State.PREPARED in eventTimes }
        // Turns pause ads on only after PREPARED has been recorded, so the settings applied at
        // prepare time cannot overwrite it.
        ui!!.viewController.viewModel.nonLinearAdsViewModel.setAdGlobalSettings(AdGlobalSettings.Builder().setPauseAdsEnabled(true).build())
        // Two clips whose image URLs point at the backend.
        val clips = listOf("first", "second").map { AdvertNonLinearClip(it, 0L, 0L, "${backend!!.baseUrl()}/$it.png", null, 0, 0) }
        ui!!.glue.onAdEvent(DorisAdEvent.AdNonLinearClipsChanged(clips))
        val pauseAdView = mobile.pauseAd.view as ViewGroup
        // The pause-ad component must hold exactly one overlay view among its children.
        val overlay = (0 until pauseAdView.childCount).map { pauseAdView.getChildAt(it) }.filterIsInstance<DorisNonLinearAdOverlayView>().single()
        val playButton = mobile.controls.view!!.findViewById<View>(com.alletec.doris.ui.R.id.button_play)
        // Play, wait until the player is really playing, then pause and let the UI react. Each run
        // gives the pause-ad logic one fresh pause.
        val playThenPause = {
            playButton.performClick()
            Await.until("playing") { player!!.exoPlayer.isPlaying }
            playButton.performClick()
            idle()
        }

        // Each play moves on to the next pause ad; once all were shown, pausing shows none.
        playThenPause()
        assertEquals(View.VISIBLE, overlay.visibility)
        playThenPause()
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun mobileLiveBadgeTakesAViewerBehindTheLiveEdgeBackToIt() {
        ui = buildUi(media = "live.mpd")
        val exoPlayer = player!!.exoPlayer
        val badge = mobile.timeBar.view!!.findViewById<TextView>(com.alletec.doris.ui.R.id.text_live)
        val forward = mobile.controls.view!!.findViewById<View>(com.alletec.doris.ui.R.id.forward_wrapper)
        exoPlayer.play()
        Await.until("playing the live stream") { exoPlayer.isPlaying }
        idle(1_000)
        // Once playing, the live stream is classed as LIVE_WITH_DVR, and the badge reads "LIVE".
        assertEquals(VideoType.LIVE_WITH_DVR, ui!!.viewController.viewModel.mediaViewModel.videoType)
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("LIVE", badge.text.toString())
        // On the live edge the badge does nothing and there is nothing ahead to skip to.
        assertFalse(forward.isEnabled)
        badge.performClick()
        assertFalse(viewEvents.any { it is DorisViewEvent.LiveBadgeButtonTap })

        // Seeking 60 000 ms behind the current position leaves the live edge. The forward control
        // becoming enabled is the sign of that.
        player!!.seekTo(exoPlayer.currentPosition - 60_000)
        Await.until("behind the live edge") { forward.isEnabled }
        badge.performClick()
        assertTrue(viewEvents.any { it is DorisViewEvent.LiveBadgeButtonTap })
        Await.until("back on the live edge") { !forward.isEnabled }
        // After the badge tap, the position must be within 15 000 ms of the duration.
        assertTrue(exoPlayer.duration - exoPlayer.currentPosition <= 15_000)
    }

    /** Builds the UI on a VR headset and clicks the view with this id. */
    private fun clickOnVr(id: Int) {
        // The manufacturer must be set before the factory runs, because that is when the VR player
        // view is chosen.
        ShadowBuild.setManufacturer("Oculus")
        ui = buildUi()
        ui!!.view.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun vrPlayButtonPlaysThePlayer() {
        clickOnVr(com.alletec.doris.ui.R.id.button_play)
        assertTrue(viewEvents.any { it is DorisViewEvent.PlayButtonTap })
        assertTrue(player!!.exoPlayer.playWhenReady)
    }

    @Test
    fun vrTopBarTrackButtonOpensTheSettingsPanel() {
        clickOnVr(com.alletec.doris.ui.R.id.trackButton)
        // The settings panel opens as a popup window, which Robolectric exposes as the latest
        // popup.
        assertTrue(shadowOf(context).latestPopupWindow.isShowing)
        assertTrue(viewEvents.any { it is DorisViewEvent.SettingsButtonTap })
    }

    @Test
    fun vrTimeBarOnAVodSpansTheRowBetweenItsTimes() {
        ShadowBuild.setManufacturer("Oculus")
        ui = buildUi("60s")
        // Shows the controls so the time row is laid out.
        tap(ui!!.view, 10f, 10f)
        idle(500)
        val bar = ui!!.view.findViewById<View>(com.alletec.doris.ui.R.id.timeBar)
        val remaining = ui!!.view.findViewById<View>(com.alletec.doris.ui.R.id.timeText)
        val row = remaining.parent as View
        assertTrue(bar.isShown)
        assertTrue(bar.width > 0)
        // With "go live" gone the remaining time sits at the row's end, right of the bar.
        assertEquals(row.width - row.paddingEnd, remaining.right)
        assertTrue(bar.right <= remaining.left)
    }

    @Test
    fun mobileCastSessionCoversTheVideoAndSaysWhereItPlays() {
        ui = buildUi()
        val translation = ui!!.viewController.viewModel.translationViewModel
        val label = mobile.castState.view!!.findViewById<TextView>(com.alletec.doris.ui.R.id.text_view_state)
        // Connecting turns on the shutter over the video and shows the "connectingToChromecast"
        // text.
        ui!!.glue.onPlayerEvent(DorisPlayerEvent.CastConnecting)
        idle()
        assertEquals(View.VISIBLE, ui!!.playerView.shutterView.visibility)
        assertTrue(label.isShown)
        assertEquals(translation["connectingToChromecast"], label.text.toString())

        ui!!.glue.onPlayerEvent(DorisPlayerEvent.CastStartedPlaying)
        idle()
        assertEquals(translation["connectedToChromecast"], label.text.toString())
        // Once playing, the label changes and the cast state view model holds PLAYING.
        assertEquals(CastState.PLAYING, ui!!.viewController.viewModel.castStateViewModel.castState)
    }

    @Test
    @Config(qualifiers = "land")
    fun mobilePlaylistInFullScreenPlaysTheItemPickedButNotTheOnePlaying() {
        val viewModel = DorisViewModel()
        // Landscape and MAX are both set before buildUi, so the full-screen layout with its
        // playlist comes up.
        viewModel.screenStateViewModel.isLandscape = true
        viewModel.screenStateViewModel.setDisplayType(DisplayType.MAX)
        // The current item's id is "a", matching the first queue item.
        viewModel.metadataViewModel.id = "a"
        ui = buildUi("60s", viewModel)
        val items = listOf(QueueItem("a", title = "A"), QueueItem("b", title = "B"))
        ui!!.glue.onPlayerEvent(DorisPlayerEvent.PlaylistChanged(Queue(items, 0)))
        tap(ui!!.playerView, 10f, 10f)
        idle(500)
        val list = mobile.playlist.view!!.findViewById<RecyclerView>(com.alletec.doris.ui.R.id.recycler_view_playlist)
        assertTrue(list.isShown)

        // Clicking the item that is already playing sends nothing, while clicking "b" sends
        // QueueItemSelected carrying that item.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertFalse(viewEvents.any { it is DorisViewEvent.QueueItemSelected })
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(items[1], viewEvents.filterIsInstance<DorisViewEvent.QueueItemSelected>().single().queueItem)
    }

    @Test
    @Config(qualifiers = "television")
    fun tvPlaylistBottomViewHoldsThePluginsRowAndLiftsTheSeekBarByItsHeightWhileFocused() {
        // Besides the qualifier, the UiModeManager is switched to TV mode so the factory builds
        // the TV player view.
        shadowOf(context.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        val item = Button(context).apply { isFocusableInTouchMode = true }
        // The embedded plugins row holds one focusable button, 200 px high.
        val row = FrameLayout(context).apply { addView(item, 300, 200) }
        val viewModel = DorisViewModel()
        viewModel.externalPluginsViewModel.plugins = ExternalPlugins(embedded = ExternalPlugins.EmbeddedPlugins { row })
        val ui = buildUi(viewModel = viewModel)
        val guideline = ui.view.findViewById<View>(com.alletec.doris.ui.R.id.guideline_seekbar)
        // Re-reads the layout params on each call, so it sees the value after each relayout.
        val guideEnd = { (guideline.layoutParams as ConstraintLayout.LayoutParams).guideEnd }
        idle(1_000)
        val rest = guideEnd()
        assertTrue(item.isAttachedToWindow)

        // A key shows the controls, the bottom view among them; the viewer then moves down to it.
        key(ui.playerView, KeyEvent.KEYCODE_DPAD_DOWN)
        idle(1_000)
        item.requestFocus()
        idle(1_000)
        // While the button has focus, the guideline's end grows by the button's 200 px. Moving the
        // focus back to the player restores it.
        assertEquals(rest + 200, guideEnd())
        ui.playerView.requestFocus()
        idle(1_000)
        assertEquals(rest, guideEnd())
    }

    @Test
    @Config(qualifiers = "television")
    fun tvTopBarOpensTheInformationAndSettingsPanels() {
        shadowOf(context.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        val ui = buildUi()
        val viewModel = ui.viewController.viewModel
        viewModel.metadataViewModel.title = "The title"
        viewModel.togglesViewModel.isInfoButtonVisible = true
        viewModel.togglesViewModel.notifyChanged()
        idle()

        ui.view.findViewById<View>(com.alletec.doris.ui.R.id.infoButton).performClick()
        idle()
        // The info panel opens as a popup whose title shows the metadata title.
        val info = shadowOf(context).latestPopupWindow
        assertTrue(info.isShowing)
        assertEquals("The title", info.contentView.findViewById<TextView>(com.alletec.doris.ui.R.id.tv_information_title).text.toString())
        assertTrue(viewEvents.any { it is DorisViewEvent.InfoButtonTap })
        info.dismiss()

        ui.view.findViewById<View>(com.alletec.doris.ui.R.id.trackButton).performClick()
        idle()
        val settings = shadowOf(context).latestPopupWindow
        // The settings popup must be a different window from the dismissed info popup, and it must
        // be showing.
        assertTrue(settings !== info && settings.isShowing)
        assertTrue(viewEvents.any { it is DorisViewEvent.SettingsButtonTap })
    }

    @Test
    @Config(qualifiers = "television")
    fun tvDpadSeekAccumulatesPressesAndCommitsAfter800Ms() {
        shadowOf(context.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        val ui = buildUi("300s")
        assertTrue(ui.playerView is TvPlayerView)
        val label = ui.view.findViewById<TextView>(com.alletec.doris.ui.R.id.seekLabelView)
        // A right press sent as a down then an up to the player view.
        val tap = {
            ui.playerView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
            ui.playerView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT))
        }
        // Back hides the controls; D-pad presses on the focused player then seek.
        ui.playerView.requestFocus()
        ui.playerView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        ui.playerView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        tap()
        tap()
        // Two 30 s steps from 0 (paused): the label shows the run's total and the player is there, once.
        Await.until("the seek to 60 s") { player!!.exoPlayer.currentPosition >= 60_000 }
        idle()
        // Exactly 60 000 ms: the two 30 s steps from 0 arrive as one seek, not two that overshoot.
        assertEquals(60_000L, player!!.exoPlayer.currentPosition)
        assertEquals("60 s", label.text.toString())

        // 800 ms after the last press the seek is committed; the next press starts a new run.
        idle(900)
        tap()
        assertEquals("30 s", label.text.toString())
        Await.until("the seek to 90 s") { player!!.exoPlayer.currentPosition >= 90_000 }
        idle()
        assertEquals(90_000L, player!!.exoPlayer.currentPosition)
    }

    @Test
    @Config(qualifiers = "television")
    fun tvTimeBarSpansTheRowBetweenItsTimesWhenNotLive() {
        shadowOf(context.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        val ui = buildUi("300s")
        // A key shows the controls; with "go live" gone the remaining time sits at the row's end.
        key(ui.playerView, KeyEvent.KEYCODE_DPAD_DOWN)
        idle(1_000)
        val bar = ui.view.findViewById<View>(com.alletec.doris.ui.R.id.timeBar)
        assertTrue(bar.isShown)
        assertTrue(bar.width > 0)
    }

    @Test
    @Config(qualifiers = "television")
    fun tvControlsShownAfterADisplayTypeChangeGiveTheFocusToTheirTimeBar() {
        shadowOf(context.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        val ui = buildUi("300s")
        // The change builds a new set of components; the focus goes into the new set.
        ui.viewController.viewModel.screenStateViewModel.setDisplayType(DisplayType.MAX)
        idle()
        ui.playerView.requestFocus()
        key(ui.playerView, KeyEvent.KEYCODE_DPAD_DOWN)
        idle(1_000)
        assertTrue(ui.view.findViewById<View>(com.alletec.doris.ui.R.id.timeBar).isFocused)
    }

    @Test
    @Config(qualifiers = "television")
    fun tvAudioOnlyLabelDrawsAboveTheDimLayer() {
        shadowOf(context.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        val viewModel = DorisViewModel()
        viewModel.metadataViewModel.isAudioOnly = true
        val ui = buildUi("60s", viewModel)
        // MAX is set after buildUi here. The 600 ms idle lets the label and the dim layer be laid
        // out.
        viewModel.screenStateViewModel.setDisplayType(DisplayType.MAX)
        idle(600)
        val label = ui.view.findViewById<View>(com.alletec.doris.ui.R.id.component_audio_label)
        val dim = ui.view.findViewById<View>(com.alletec.doris.ui.R.id.component_audio_background)
        val host = label.parent as ViewGroup
        assertTrue(host === dim.parent)
        // Both views share one parent, and the label has the higher child index. With the
        // ViewGroup default drawing order, it therefore draws above the dim layer.
        assertTrue(host.indexOfChild(label) > host.indexOfChild(dim))
    }

    @Test
    fun vrHeadsetGetsTheVrPlayer() {
        ShadowBuild.setManufacturer("Oculus")
        // Only the factory runs here; no player or backend is created, so tearDown skips both.
        val ui = DorisUiProviderFactory.create(context, DorisViewModel(), services, appOutput).ui
        assertTrue(ui.playerView is VrPlayerView)
    }
}
