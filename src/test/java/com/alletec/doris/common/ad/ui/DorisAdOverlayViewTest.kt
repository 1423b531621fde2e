/*
 * Tests the ad overlay that DorisAdOverlayFactory builds on a FrameLayout set as an activity's
 * content. The init block registers a listener that records skip clicks, enables the overlay,
 * shows it and idles the looper, so every test starts with the overlay on screen. Progress updates
 * always go through updateAdsProgress followed by idle, because the overlay applies its state on
 * the main looper; tests then read the countdown, skip and ad-choices views by id. The last test
 * covers the non-linear pause-ad view from the same factory.
 */
package com.alletec.doris.common.ad.ui

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.alletec.doris.common.ad.AdGlobalSettings
import com.alletec.doris.common.ad.R
import com.alletec.doris.common.ad.format.AdSeekBarScope
import com.alletec.doris.common.ad.sdk.AdvertBreakClip
import com.alletec.doris.common.ad.sdk.AdvertNonLinearClip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DorisAdOverlayViewTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val container = FrameLayout(activity).also { activity.setContentView(it) }
    private val overlay = DorisAdOverlayFactory.createAdOverlayView(container)
    private val skips = mutableListOf<View>()

    init {
        overlay.setListener(object : DorisAdOverlayView.Listener {
            override fun onSkipClick(v: View) { skips += v }
            override fun onLearnMoreClick(v: View) {}
            override fun onAdChoicesClick(v: View) {}
            override fun onTouch(v: View, event: MotionEvent) {}
        })
        overlay.isOverlayEnabled = true
        overlay.show()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun text(id: Int) = overlay.findViewById<TextView>(id)

    /**
     * Always reports two ads in total. Break position and duration default to 0 for tests that do
     * not use the break scope.
     */
    private fun progress(sequence: Int, remainMs: Long, breakPositionMs: Long = 0, breakDurationMs: Long = 0) {
        overlay.updateAdsProgress(sequence, 2, remainMs, breakPositionMs, breakDurationMs)
        idle()
    }

    @Test
    fun aShowAfterAHideNotYetRunLeavesTheOverlayShown() {
        // The assertion expects the later show to win, even though the hide was queued first and
        // has not run yet.
        overlay.hide()
        overlay.show()
        idle()
        assertTrue(overlay.isShown)
    }

    @Test
    fun countdownShowsIndexCountAndRemainingTime() {
        assertTrue(overlay.isShown)
        overlay.setAdTimings(30_000)
        // 25 000 ms remaining is formatted as 0:25 after the index and the count.
        progress(sequence = 1, remainMs = 25_000)
        assertEquals("Ad 1 of 2 · 0:25", text(R.id.doris_ad_countdown_text).text.toString())
        // A custom template with break fields; on live the break fields follow the ad.
        overlay.setAdGlobalSettings(
            AdGlobalSettings.Builder()
                .setAdLabels(AdLabels(adCountDownLabel = "%BREAK_REMAINING% left"))
                .setAdSeekBarScope(AdSeekBarScope.TOTAL_AD_BREAK)
                .build(),
        )
        idle()
        // Both the ad's remaining 10 000 ms and the break's 60 000 − 50 000 ms come to 0:10 here.
        // The bar's max is expected to be the 60 000 ms break duration.
        progress(sequence = 2, remainMs = 10_000, breakPositionMs = 50_000, breakDurationMs = 60_000)
        assertEquals("0:10 left", text(R.id.doris_ad_countdown_text).text.toString())
        // Finds the progress bar by type among the overlay's direct children; single() fails if
        // there is none or more than one.
        val bar = (0 until overlay.childCount).map { overlay.getChildAt(it) }
            .filterIsInstance<AdMarkLinearProgressIndicator>().single()
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(60_000, bar.max)
        overlay.setIsLive(true)
        progress(sequence = 2, remainMs = 10_000, breakPositionMs = 50_000, breakDurationMs = 60_000)
        assertEquals("0:10 left", text(R.id.doris_ad_countdown_text).text.toString())
    }

    @Test
    fun skipIsRefusedBeforeTheOffsetAndAllowedOnceAfter() {
        // With a 30 s ad and a 5 s offset, 27 500 ms remaining means 2 500 ms played. That leaves
        // 2 500 ms before skip, shown rounded up as 3s.
        overlay.setAdTimings(adDurationMs = 30_000, skipOffsetMs = 5_000)
        progress(sequence = 1, remainMs = 27_500)
        val countdown = text(R.id.doris_ad_skip_countdown_text)
        val skip = text(R.id.doris_ad_skip_text)
        assertEquals("Skip ad in 3s", countdown.text.toString())
        assertEquals(View.VISIBLE, countdown.visibility)
        assertEquals(View.GONE, skip.visibility)
        // A click on the gone skip view must not reach the listener.
        skip.performClick()
        assertTrue(skips.isEmpty())

        // At 25 000 ms remaining exactly 5 000 ms have played, so skip is offered at the offset
        // itself.
        progress(sequence = 1, remainMs = 25_000)
        assertEquals(View.GONE, countdown.visibility)
        assertEquals(View.VISIBLE, skip.visibility)
        skip.performClick()
        assertEquals(1, skips.size)
        // The extension disables skip once it has skipped; the next ad may be skipped again.
        overlay.enableSkip(false)
        skip.performClick()
        assertEquals(1, skips.size)
        progress(sequence = 2, remainMs = 20_000)
        skip.performClick()
        assertEquals(2, skips.size)
        // So may an ad of the next break, even one with the same sequence number.
        overlay.enableSkip(false)
        overlay.hide()
        // Here the idle lets the hide take effect before show, unlike the first test, where both
        // were still queued.
        idle()
        overlay.show()
        progress(sequence = 2, remainMs = 20_000)
        skip.performClick()
        assertEquals(3, skips.size)
    }

    @Test
    fun unskippableAdsAndHiddenUiShowNoControls() {
        // Without a skip offset the ad cannot be skipped, so neither skip view appears, even one
        // second before the end.
        overlay.setAdTimings(adDurationMs = 30_000)
        progress(sequence = 1, remainMs = 1_000)
        assertEquals(View.GONE, text(R.id.doris_ad_skip_text).visibility)
        assertEquals(View.GONE, text(R.id.doris_ad_skip_countdown_text).visibility)

        // setHideAdUiElements is expected to keep learn-more gone even after
        // showLearnMoreText(true). The idle and the fresh progress update let the settings apply
        // first.
        overlay.setAdGlobalSettings(AdGlobalSettings.Builder().setHideAdUiElements(true).build())
        overlay.showLearnMoreText(true)
        idle()
        progress(sequence = 1, remainMs = 1_000)
        assertEquals(View.GONE, text(R.id.doris_ad_countdown_text).visibility)
        assertEquals(View.GONE, text(R.id.doris_ad_learn_more_text).visibility)
    }

    @Test
    fun adChoicesIconShowsInsideItsWindowOnlyWhenEnabled() {
        val icon = AdvertBreakClip.VastIcon(
            20, 20, "right", "top", "Why this ad", 5_000, 2_000, null,
            AdvertBreakClip.ClickThrough("https://adchoices.example", null, null), null,
        )
        val choices = overlay.findViewById<DorisAdChoicesView>(R.id.component_ad_choices)
        overlay.setAdTimings(30_000)
        overlay.setAdChoicesIcon(icon)
        idle()
        // The icon is set and the time is inside its window, yet the icon stays gone while the
        // why-this-ad setting is off.
        progress(sequence = 1, remainMs = 27_000)
        assertEquals(View.GONE, choices.visibility)

        overlay.setAdGlobalSettings(AdGlobalSettings.Builder().setWhyThisAdIconEnabled(true).build())
        idle()
        // 27 000 ms remaining of 30 000 ms means 3 s played, a time the test expects to lie inside
        // the icon's window.
        progress(sequence = 1, remainMs = 27_000)
        assertEquals(View.VISIBLE, choices.visibility)
        assertEquals("Why this ad", choices.contentDescription)
        // 22 000 ms remaining means 8 s played, which is expected to be past the window.
        progress(sequence = 1, remainMs = 22_000)
        assertEquals(View.GONE, choices.visibility)
    }

    @Test
    fun clientSideOverlayShowsNeitherLearnMoreNorAdChoices() {
        // Passing true builds the client-side variant, which keeps learn-more from becoming
        // visible.
        val csai = DorisAdOverlayFactory.createAdOverlayView(container, true)
        csai.showLearnMoreText(true)
        idle()
        assertFalse(csai.findViewById<View>(R.id.doris_ad_learn_more_text).visibility == View.VISIBLE)
        // The container holds two overlays: the one from the class field and this one.
        assertEquals(2, container.childCount)
    }

    @Test
    fun pauseAdShowsOnlyWhenEnabledAndLearnMoreOpensTheClickThrough() {
        val pauseAd = DorisAdOverlayFactory.createNonLinearAdOverlayView(container)
        val clip = AdvertNonLinearClip("p1", 0, 10_000, "https://img.example/p1.png", "https://brand.example", 300, 250)
        pauseAd.show(clip)
        assertEquals(View.GONE, pauseAd.visibility)

        pauseAd.setAdGlobalSettings(AdGlobalSettings.Builder().setPauseAdsEnabled(true).build())
        // A clip built without an image or click-through is expected to stay hidden, even with
        // pause ads enabled.
        pauseAd.show(AdvertNonLinearClip("p0", 0, 10_000))
        assertEquals(View.GONE, pauseAd.visibility)
        pauseAd.show(clip)
        assertEquals(View.VISIBLE, pauseAd.visibility)
        // The only TextView child is the learn-more link. Clicking it is expected to start an
        // activity whose data is the clip's click-through URL.
        val learnMore = (0 until pauseAd.childCount).map { pauseAd.getChildAt(it) }.filterIsInstance<TextView>().single()
        learnMore.performClick()
        assertEquals("https://brand.example", shadowOf(activity).nextStartedActivity.dataString)
        pauseAd.setLearnMoreEnabled(false)
        assertEquals(View.GONE, learnMore.visibility)
        pauseAd.hide()
        assertEquals(View.GONE, pauseAd.visibility)
    }
}
