package com.telrorix.galrefen.rn.android.implementations.mobile

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastButtonFactory
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.telrorix.galrefen.rn.android.generated.RNServiceContainer
import com.telrorix.galrefen.rn.android.generated.types.RNCastButtonConfig
import com.telrorix.galrefen.rn.android.generated.views.RNCastButtonViewInput
import com.telrorix.galrefen.rn.android.generated.views.RNCastButtonViewOutput

/**
 * The cast button JS places: the cast framework's route button. A tap opens the route chooser (or the
 * controller of the connected device) and sends onTapEvent; config.tintColor tints the icon.
 */
class RNCastButtonView(
  context: Context,
  private val serviceContainer: RNServiceContainer,
  private val output: RNCastButtonViewOutput,
) : FrameLayout(context), RNCastButtonViewInput {

  private var config: RNCastButtonConfig? = null

  private val button = MediaRouteButton(ContextThemeWrapper(context, androidx.appcompat.R.style.Theme_AppCompat_NoActionBar)).also {
    addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    try {
      CastButtonFactory.setUpMediaRouteButton(context, it)
    } catch (e: Exception) {
      // Without a cast context (no cast options in the app) the button still shows and opens the chooser.
      LogInstrumentation.w(TAG, "Cast framework unavailable: ${e.message}")
    }
  }

  init {
    // MediaRouteButton opens its dialog after its click listener has run.
    button.setOnClickListener { output.onTapEvent() }
  }

  override fun setId(id: Int) {
    super.setId(id)
    output.viewId = id
  }

  override fun setConfig(newValue: RNCastButtonConfig?) {
    config = newValue
    val color = newValue?.tintColor?.let { runCatching { Color.parseColor(it) }.getOrNull() }
    if (color == null) {
      button.setLayerType(LAYER_TYPE_NONE, null)
    } else {
      button.setLayerType(LAYER_TYPE_HARDWARE, Paint().apply { colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN) })
    }
  }

  override fun getConfig(): RNCastButtonConfig? = config

  fun release() {
    button.setOnClickListener(null)
  }

  companion object {
    private const val TAG = "RNCastButtonView"
  }
}
