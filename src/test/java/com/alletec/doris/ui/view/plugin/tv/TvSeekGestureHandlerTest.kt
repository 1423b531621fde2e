/*
 * Drives TvSeekGestureHandler with synthetic key events and Robolectric's paused main looper,
 * recording every Output callback as one string so whole sequences can be compared. Each test sets
 * a position and duration and then feeds taps or held keys. advance() moves the looper clock, so
 * the handler's delayed commit and fast-seek ticks run at exact offsets. The expected lists fix
 * the numbers: a commit 800 ms after the last tap, fast seek after a 500 ms hold, tier speeds, and
 * positions held within zero and the duration.
 */
package com.alletec.doris.ui.view.plugin.tv

import android.os.Looper
import android.view.KeyEvent
import com.alletec.doris.entity.VideoType
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TvSeekGestureHandlerTest {

    /**
     * Every Output callback appends one line in call order, so each assertion checks both the
     * sequence and its numbers.
     */
    private val calls = mutableListOf<String>()
    private lateinit var handler: TvSeekGestureHandler

    @Before
    fun setUp() {
        val viewModel = DorisViewModel()
        viewModel.mediaViewModel.updateVideoType(VideoType.VOD) // 30 s steps both ways by default
        handler = TvSeekGestureHandler(viewModel)
        handler.setOutput(object : TvSeekGestureHandler.Output {
            override fun onSeekStarted(pressCount: Int, accumulatedOffsetMs: Long, position: Long) {
                calls += "started $pressCount $accumulatedOffsetMs $position"
            }
            override fun onSeekThresholdReached(accumulatedOffsetMs: Long) {
                calls += "threshold $accumulatedOffsetMs"
            }
            override fun onSeekUpdated(pressCount: Int, accumulatedOffsetMs: Long, position: Long) {
                calls += "updated $pressCount $accumulatedOffsetMs $position"
            }
            override fun onSeekCommitted(positionMs: Long, durationMs: Long) {
                calls += "committed $positionMs"
            }
            override fun onFastSeekStarted(direction: Int, speedTier: Int) {
                calls += "fast $direction tier $speedTier"
            }
            override fun onFastSeekPosition(position: Long, speedTier: Int) {
                calls += "at $position tier $speedTier"
            }
            override fun onFastSeekSpeedChanged(speedTier: Int) {
                calls += "tier $speedTier"
            }
            override fun onFastSeekEnded(position: Long) {
                calls += "ended $position"
            }
        })
    }

    /**
     * Each key must be consumed: assertTrue fails the test if feedKeyEvent returns false. The
     * repeat count defaults to 0, which marks a fresh press rather than an auto-repeat.
     */
    private fun key(action: Int, code: Int, repeat: Int = 0) =
        assertTrue(handler.feedKeyEvent(KeyEvent(0L, 0L, action, code, repeat)))

    private fun tap(code: Int) {
        key(KeyEvent.ACTION_DOWN, code)
        key(KeyEvent.ACTION_UP, code)
    }

    /**
     * Runs every main-looper task that falls due in the next ms milliseconds, moving the shadow
     * clock forward by exactly that amount.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun dpadTapsAccumulateAndCommitOnce800MsAfterTheLastPress() {
        handler.setCurrentPosition(100_000L, 600_000L)

        // From 100 000 each right tap adds 30 000, giving 130 000, 160 000, 190 000 and 220 000.
        // Both 700 ms gaps are under 800 ms, so all four taps stay in one run.
        tap(KeyEvent.KEYCODE_DPAD_RIGHT)
        advance(700)
        tap(KeyEvent.KEYCODE_DPAD_RIGHT)
        advance(700)
        tap(KeyEvent.KEYCODE_DPAD_RIGHT)
        tap(KeyEvent.KEYCODE_DPAD_RIGHT)
        advance(799)
        // The threshold line comes just before the fourth update, at an offset of 120 000. After
        // only 799 ms of quiet no commit has run yet.
        assertEquals(
            listOf(
                "started 1 30000 130000", "updated 2 60000 160000", "updated 3 90000 190000",
                "threshold 120000", "updated 4 120000 220000"
            ),
            calls
        )

        // The 800th millisecond after the last tap fires the commit at the accumulated position.
        advance(1)
        assertEquals("committed 220000", calls.last())

        // A new run starts from the committed position with a fresh count.
        calls.clear()
        // The new run counts from 220 000: 220 000 − 30 000 = 190 000, with the press count back
        // at 1.
        tap(KeyEvent.KEYCODE_DPAD_LEFT)
        advance(800)
        assertEquals(listOf("started 1 -30000 190000", "committed 190000"), calls)
    }

    @Test
    fun reversingRestartsTheOffsetAndPositionsStayWithinTheDuration() {
        // The left tap would reach 20 000 − 30 000 = −10 000, so it is held at 0. The right taps
        // then restart the offset at +30 000, counted from 0, while the press count keeps rising.
        handler.setCurrentPosition(20_000L, 70_000L)

        tap(KeyEvent.KEYCODE_DPAD_LEFT)
        tap(KeyEvent.KEYCODE_DPAD_RIGHT)
        tap(KeyEvent.KEYCODE_DPAD_RIGHT)
        tap(KeyEvent.KEYCODE_DPAD_RIGHT)
        advance(800)

        // The fourth press's 90 000 is held to the 70 000 duration, and that held value is what
        // gets committed.
        assertEquals(
            listOf(
                "started 1 -30000 0", "updated 2 30000 30000", "updated 3 60000 60000",
                "threshold 90000", "updated 4 90000 70000", "committed 70000"
            ),
            calls
        )
    }

    @Test
    fun holdingADirectionFor500MsStartsFastSeekWhoseTiersCycleAndSpeedUp() {
        handler.setCurrentPosition(1_000_000L, 4_000_000L)

        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)
        // At 499 ms the hold has produced nothing; the 500th ms starts fast seek forward
        // (direction 1) at tier 1.
        advance(499)
        assertTrue(calls.isEmpty())
        advance(1)
        assertEquals(listOf("fast 1 tier 1"), calls)
        // The key-up of the long press neither steps nor changes the tier.
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT)

        // Tier 1: 100 ms per 20 ms tick (the first tick ran as fast seek began), reported every
        // 200 ms, i.e. every tenth tick.
        advance(200)
        // 1 000 000 + 10 × 100 = 1 001 000.
        assertEquals("at 1001000 tier 1", calls.last())

        // Each tap in the same direction moves up a tier: tier 2 is 1.6 s a tick.
        calls.clear()
        tap(KeyEvent.KEYCODE_DPAD_RIGHT)
        advance(200)
        assertEquals(listOf("tier 2", "at 1015500 tier 2"), calls) // 1 001 100 + 9 x 1600

        // Tier 3 on a 4000 s video: 0.02 x max(160, 4000 / 20) = 4 s a tick; tier 4: 0.02 x 400 = 8 s.
        calls.clear()
        // Each 200 ms window after a tier change holds one tick at the old speed and nine at the
        // new speed: 1 015 500 + 1 600 + 9 × 4 000 = 1 053 100, then 1 053 100 + 4 000 + 9 × 8 000
        // = 1 129 100.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
        advance(200)
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
        advance(200)
        assertEquals(listOf("tier 3", "at 1053100 tier 3", "tier 4", "at 1129100 tier 4"), calls)

        // After the last tier it wraps to the first; rewind turns round at tier 1, at 100 ms a tick
        // (one tick chain only); OK ends it.
        calls.clear()
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_REWIND)
        advance(200)
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        // The long advance after OK shows that no more position reports arrive, only the end.
        advance(1000)
        assertEquals(listOf("tier 1", "fast -1 tier 1", "at 1136100 tier 1", "ended 1136000"), calls)
    }

    @Test
    fun fastSeekStopsAtTheStart() {
        handler.setCurrentPosition(250L, 4_000_000L)

        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_REWIND)
        advance(1000)

        // From 250, tier-1 rewind steps of 100 would go below zero within three ticks. The
        // position stops at 0 and fast seek ends there by itself, with no OK press.
        assertEquals(listOf("fast -1 tier 1", "at 0 tier 1", "ended 0"), calls)
    }
}
