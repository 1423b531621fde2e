/*
 * Turns TV remote key events into seek callbacks on an Output, in one of two modes chosen by
 * isFastSeeking. In step mode, each short left/right tap moves the tracked position by the view
 * model's seek interval, and an 800 ms idle timer commits the result. Holding left/right past 500
 * ms, or pressing FF/RW, switches to fast-seek mode. There, a self-reposting 20 ms tick moves the
 * position until the user exits or it reaches 0 or the duration. All timers share one main-looper
 * Handler, so callbacks run on the main thread.
 */
package com.alletec.doris.ui.view.plugin.tv

import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.isActionDown
import com.alletec.doris.utils.isActionUp
import com.alletec.doris.utils.isBack
import com.alletec.doris.utils.isCenterButton
import com.alletec.doris.utils.isFastForwardButton
import com.alletec.doris.utils.isLeftButton
import com.alletec.doris.utils.isRewindButton
import com.alletec.doris.utils.isRightButton
import kotlin.math.max

//State machine that translates D-pad key events into player-agnostic seek callbacks. While in
//FF/RW fast-seek mode the handler runs its own tick loop on the tracked position, we obtain the
//initial position via setCurrentPosition and then just forward updates via callbacks.
internal class TvSeekGestureHandler(
  private val viewModel: DorisViewModel
) {
  /**
   * Only the four methods without default bodies must be implemented; the fast-seek hooks and
   * onSeekThresholdReached default to no-ops.
   */
  interface Output {
    fun onSeekStarted(pressCount: Int, accumulatedOffsetMs: Long, position: Long)
    fun onSeekThresholdReached(accumulatedOffsetMs: Long) {}
    fun onSeekUpdated(pressCount: Int, accumulatedOffsetMs: Long, position: Long)
    fun onSeekCommitted(positionMs: Long, durationMs: Long)
    fun onFastSeekStarted(direction: Int, speedTier: Int) {}
    fun onFastSeekPosition(position: Long, speedTier: Int) {}
    fun onFastSeekSpeedChanged(speedTier: Int) {}
    fun onFastSeekEnded(position: Long) {}
  }

  private var output: Output? = null

  //Normal (Arrowkeys) seek state
  private val handler = Handler(Looper.getMainLooper())
  private var currentDirection = 0 //1 for forward, -1 for backwards and 0 if none
  private var pressCount = 0
  /**
   * Net signed offset of the current burst of taps; it restarts at 0 when the tap direction flips.
   */
  internal var accumulatedOffsetMs = 0L
  internal var currentPosition = 0L
  private var duration = 0L

  /**
   * Fires only after CONSECUTIVE_PRESS_WINDOW_MS with no further tap, because each tap re-posts
   * it.
   */
  private val commitRunnable = Runnable {
    output?.onSeekCommitted(currentPosition, duration)
    resetNormalSeekState()
  }

  //Fast-seek (FF/RW) state
  private var longPressRunnable: Runnable? = null
  private var isFastSeeking = false
  /**
   * Duration captured when fast seek starts; it sizes the per-tick jump for tiers 3 and 4.
   */
  private var fastSeekDurationMs = 0L
  private var fastSeekDirection = DIRECTION_FORWARD
  private var fastSeekSpeedIndex = 0
  /**
   * Counts elapsed tick time so onFastSeekPosition is sampled every 200 ms (10 ticks) rather than
   * on every tick.
   */
  private var fastSeekSampleAccumulatorMs = 0L

  fun setOutput(output: Output) {
    this.output = output
  }

  /**
   * Until this is called, duration is 0 and every step or tick clamps the position to 0.
   */
  fun setCurrentPosition(positionMs: Long, durationMs: Long) {
    currentPosition = positionMs
    duration = durationMs
  }

  /**
   * Returns true when the event was consumed, so callers can stop it propagating.
   */
  fun feedKeyEvent(event: KeyEvent): Boolean {
    return if (isFastSeeking) handleFastSeekKeyEvent(event) else handleNormalKeyEvent(event)
  }

  /**
   * Removes every pending runnable before resetting state, so no queued commit or tick fires
   * afterwards.
   */
  fun cancel() {
    handler.removeCallbacks(commitRunnable)
    cancelLongPress()
    exitFastSeek()
    resetNormalSeekState()
  }

  private fun handleNormalKeyEvent(event: KeyEvent): Boolean {
    return when {
      isActionDown(event) && isLeftButton(event) -> {
        // Only the first down schedules the long-press timer; auto-repeat downs are ignored so the
        // 500 ms timer is not restarted.
        if (event.repeatCount == 0) scheduleLongPress(DIRECTION_BACKWARD)
        true
      }

      isActionDown(event) && isRightButton(event) -> {
        if (event.repeatCount == 0) scheduleLongPress(DIRECTION_FORWARD)
        true
      }

      // A release counts as a tap only if the long-press timer was still pending; if fast seek
      // already started, enterFastSeek cleared it and no step is applied.
      isActionUp(event) && isLeftButton(event) -> {
        if (cancelLongPress()) applyNormalSeekStep(DIRECTION_BACKWARD)
        true
      }

      isActionUp(event) && isRightButton(event) -> {
        if (cancelLongPress()) applyNormalSeekStep(DIRECTION_FORWARD)
        true
      }

      isActionDown(event) && isFastForwardButton(event) -> {
        enterFastSeek(DIRECTION_FORWARD)
        true
      }

      isActionDown(event) && isRewindButton(event) -> {
        enterFastSeek(DIRECTION_BACKWARD)
        true
      }

      else -> false
    }
  }

  private fun applyNormalSeekStep(direction: Int) {
    val sign = if (direction == DIRECTION_FORWARD) DIRECTION_FORWARD else DIRECTION_BACKWARD
    // The accumulated offset is dropped on a direction change, but pressCount keeps counting.
    // Example: right, right, left with 10 s intervals leaves the offset at -10000 ms with
    // pressCount 3.
    if (sign != currentDirection) {
      if (currentDirection != 0) accumulatedOffsetMs = 0L
      currentDirection = sign
    }

    handler.removeCallbacks(commitRunnable)
    handler.postDelayed(commitRunnable, CONSECUTIVE_PRESS_WINDOW_MS)

    pressCount++
    val signedStep = calculateSignedStep(sign)
    accumulatedOffsetMs += signedStep
    // Clamped to [0, duration]; with a 10 s step at position 5000 ms, a back tap lands on 0, not
    // -5000.
    val newPosition = (currentPosition + signedStep).coerceIn(0L, duration)
    currentPosition = newPosition

    // The fourth tap calls onSeekThresholdReached before onSeekUpdated; later taps only update.
    when (pressCount) {
      1 -> output?.onSeekStarted(pressCount, accumulatedOffsetMs, newPosition)
      CONTROLS_SHOW_PRESS_THRESHOLD -> {
        output?.onSeekThresholdReached(accumulatedOffsetMs)
        output?.onSeekUpdated(pressCount, accumulatedOffsetMs, currentPosition)
      }

      else -> output?.onSeekUpdated(pressCount, accumulatedOffsetMs, newPosition)
    }
  }

  /**
   * Replaces any earlier pending long press so at most one is queued.
   */
  private fun scheduleLongPress(direction: Int) {
    cancelLongPress()
    val runnable = Runnable { enterFastSeek(direction) }
    longPressRunnable = runnable
    handler.postDelayed(runnable, LONG_PRESS_THRESHOLD_MS)
  }

  /**
   * The Boolean tells callers whether the press ended before the threshold, meaning it was a short
   * tap.
   */
  private fun cancelLongPress(): Boolean {
    val hadPending = longPressRunnable != null
    longPressRunnable?.let { handler.removeCallbacks(it) }
    longPressRunnable = null
    return hadPending
  }

  /**
   * Also used to change direction or restart while already fast seeking; each entry resets the
   * speed to the first tier and drops any uncommitted step seek.
   */
  private fun enterFastSeek(direction: Int) {
    cancelLongPress()
    handler.removeCallbacks(commitRunnable)
    resetNormalSeekState()

    isFastSeeking = true
    fastSeekDirection = direction
    fastSeekSpeedIndex = 0
    fastSeekDurationMs = duration
    fastSeekSampleAccumulatorMs = 0L

    output?.onFastSeekStarted(direction, SPEED_TIERS.first())
    // A turn while fast seeking still has a tick queued: drop it, so only one tick loop runs.
    handler.removeCallbacks(fastSeekTickRunnable)
    handler.post(fastSeekTickRunnable)
  }

  /**
   * Left/right now steer instead of stepping: an opposite direction restarts fast seek that way, a
   * short tap in the same direction cycles speed, and a long hold restarts at tier 1.
   */
  private fun handleFastSeekKeyEvent(event: KeyEvent): Boolean {
    return when {
      isActionDown(event) && isLeftButton(event) -> {
        if (fastSeekDirection != DIRECTION_BACKWARD) enterFastSeek(DIRECTION_BACKWARD)
        else if (event.repeatCount == 0) scheduleLongPress(DIRECTION_BACKWARD)
        true
      }

      isActionDown(event) && isRightButton(event) -> {
        if (fastSeekDirection != DIRECTION_FORWARD) enterFastSeek(DIRECTION_FORWARD)
        else if (event.repeatCount == 0) scheduleLongPress(DIRECTION_FORWARD)
        true
      }

      isActionUp(event) && isLeftButton(event) -> {
        if (cancelLongPress()) cycleSpeedTier()
        true
      }

      isActionUp(event) && isRightButton(event) -> {
        if (cancelLongPress()) cycleSpeedTier()
        true
      }

      // Center or Back leaves fast seek without a commit callback; the consumer receives the final
      // position through onFastSeekEnded.
      isActionDown(event) && (isCenterButton(event) || isBack(event)) -> {
        exitFastSeek()
        true
      }

      isActionDown(event) && isFastForwardButton(event) -> {
        if (fastSeekDirection != DIRECTION_FORWARD) enterFastSeek(DIRECTION_FORWARD)
        else cycleSpeedTier()
        true
      }

      isActionDown(event) && isRewindButton(event) -> {
        if (fastSeekDirection != DIRECTION_BACKWARD) enterFastSeek(DIRECTION_BACKWARD)
        else cycleSpeedTier()
        true
      }

      else -> false
    }
  }

  /**
   * Wraps from the last tier back to the first, so speeds go 1, 2, 3, 4, 1.
   */
  private fun cycleSpeedTier() {
    fastSeekSpeedIndex = (fastSeekSpeedIndex + 1) % SPEED_TIERS.size
    output?.onFastSeekSpeedChanged(SPEED_TIERS[fastSeekSpeedIndex])
  }

  /**
   * Returns early when not fast seeking, so both the tick loop and cancel() can call it safely.
   */
  private fun exitFastSeek() {
    if (!isFastSeeking) return
    isFastSeeking = false
    handler.removeCallbacks(fastSeekTickRunnable)
    output?.onFastSeekEnded(currentPosition)
  }

  /**
   * Stops itself when isFastSeeking is false, which covers a tick that was already dispatched when
   * fast seek ended.
   */
  private val fastSeekTickRunnable = object : Runnable {
    override fun run() {
      if (!isFastSeeking) return
      val speed = SPEED_TIERS[fastSeekSpeedIndex]
      val offset = calculateFastSeekOffsetPerTick(speed, fastSeekDurationMs, fastSeekDirection)
      currentPosition = (currentPosition + offset).coerceIn(0L, duration)

      fastSeekSampleAccumulatorMs += FAST_SEEK_TICK_MS
      if (fastSeekSampleAccumulatorMs >= FAST_SEEK_SAMPLE_MS) {
        fastSeekSampleAccumulatorMs = 0L
        output?.onFastSeekPosition(currentPosition, speed)
      }

      // On reaching either end, a final position is emitted even off the 200 ms sample, and fast
      // seek ends.
      if (currentPosition == 0L || currentPosition == duration) {
        output?.onFastSeekPosition(currentPosition, speed)
        exitFastSeek()
        return
      }

      handler.postDelayed(this, FAST_SEEK_TICK_MS)
    }
  }

  /**
   * Converts a tier into milliseconds moved per 20 ms tick. Tier 1 moves 100 ms and tier 2 moves
   * 1600 ms. For a 7200 s video, tier 3 moves 0.02 × max(160, 360) = 7.2 s and tier 4 moves 0.02 ×
   * max(320, 720) = 14.4 s.
   */
  private fun calculateFastSeekOffsetPerTick(speed: Int, durationMs: Long, direction: Int): Long {
    val durationSeconds = durationMs / 1000.0
    val secondsPerFrame = when (speed) {
      1 -> 0.1
      2 -> 1.6
      // For short media the 160 s floor applies, so tier 3 never moves less than 3.2 s per tick.
      3 -> 0.02 * max(160.0, durationSeconds / 20.0)
      4 -> 0.02 * max(320.0, durationSeconds / 10.0)
      else -> 0.1
    }
    val sign = if (direction == DIRECTION_FORWARD) 1.0 else -1.0
    return (secondsPerFrame * 1000.0 * sign).toLong()
  }

  private fun resetNormalSeekState() {
    currentDirection = 0
    pressCount = 0
    accumulatedOffsetMs = 0L
  }

  private fun calculateSignedStep(directionSign: Int): Long {
    val interval = viewModel.seekBarViewModel.getSeekInterval(viewModel.mediaViewModel.videoType)
    // abs() makes the result's sign come only from the direction, whatever sign the configured
    // intervals have.
    return if (directionSign > 0) kotlin.math.abs(interval.seekForwardIntervalMs)
    else -kotlin.math.abs(interval.seekBackwardIntervalMs)
  }

  companion object {
    const val CONSECUTIVE_PRESS_WINDOW_MS = 800L
    const val CONTROLS_SHOW_PRESS_THRESHOLD = 4
    const val LONG_PRESS_THRESHOLD_MS = 500L
    const val FAST_SEEK_TICK_MS = 20L
    const val FAST_SEEK_SAMPLE_MS = 200L
    const val DIRECTION_FORWARD = 1
    const val DIRECTION_BACKWARD = -1
    /**
     * Tier values double as keys in calculateFastSeekOffsetPerTick's when; any other value falls
     * back to 100 ms per tick.
     */
    val SPEED_TIERS = listOf(1, 2, 3, 4)
  }
}
