/*
 * Builds a square 44dp container that wraps a media route button, opens that button's route dialog
 * when the container is tapped and then reports the press to JavaScript. The inner button cannot
 * take touches or focus, so taps reach only the container's listener. Until React sets the view's
 * id, press events carry id -1.
 */
package com.telrorix.video.chromecast

import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.mediarouter.app.MediaRouteActionProvider
import androidx.mediarouter.app.MediaRouteDialogFactory
import com.alletec.doris.ui.view.dialog.mobile.MobileChromecastRouteDialog
import com.telrorix.video.utils.dpToPx
import com.telrorix.video.utils.setSelectableItemBackground
import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.gms.cast.framework.CastButtonFactory

class RNCastButton(reactContext: ThemedReactContext) : RelativeLayout(reactContext) {

    private val eventEmitter = RNCastButtonEventEmitter(context)

    init {
        // The same pixel size is used for width and height, so the container is square.
        val size = dpToPx(DEFAULT_SIZE)
        layoutParams = ViewGroup.LayoutParams(size, size)
        setSelectableItemBackground()
        isClickable = true

        MediaRouteActionProvider(context).onCreateMediaRouteButton().apply {
            // With clicks and focus turned off on the route button, touches fall through to the
            // container, which sets the one click listener.
            isClickable = false
            isFocusable = false
            isFocusableInTouchMode = false
            background = null
            // Route picking opens MobileChromecastRouteDialog instead of the default chooser.
            this.setDialogFactory(object : MediaRouteDialogFactory() {
                override fun onCreateChooserDialogFragment(): MobileChromecastRouteDialog {
                    return MobileChromecastRouteDialog()
                }
            })

            // Links the route button to the Cast framework, so its route selector and connection
            // state follow the app's cast setup.
            CastButtonFactory.setUpMediaRouteButton(reactContext, this)
            // The container handles the clicks and opens the route button's dialog
            this@RNCastButton.setOnClickListener {
                // This runs inside apply, so showDialog resolves to the route button and opens the
                // dialog from the factory above.
                showDialog()
                eventEmitter.onPressed()
            }

            // Inside apply, addView resolves to the RNCastButton container, which adds the route
            // button as its child.
            addView(this)
        }
    }

    override fun setId(id: Int) {
        super.setId(id)
        // React assigns the view's tag through setId, so forwarding it lets press events reach
        // this view.
        eventEmitter.setViewId(id)
    }

    companion object {
        private const val DEFAULT_SIZE = 44f
    }
}
