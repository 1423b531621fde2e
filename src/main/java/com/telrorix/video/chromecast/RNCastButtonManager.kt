/*
 * Creates cast button views for React under the name RNCastDevice and hides each one while no
 * enabled route matches the cast receiver's selector. Creating a view registers a MediaRouter
 * callback with active scanning. After that, route additions, removals and changes recheck
 * visibility, and dropping the view unregisters its callback.
 */
package com.telrorix.video.chromecast

import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.R
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.google.android.gms.cast.CastMediaControlIntent

class RNCastButtonManager(
    private val reactApplicationContext: ReactApplicationContext
) : ViewGroupManager<ViewGroup>() {

    private var mediaRouter: MediaRouter? = null
    private var mediaRouteSelector: MediaRouteSelector? = null
    private var mediaRouterCallback: MediaRouter.Callback? = null
    /**
     * Keeps each live view with the router and callback registered for it, so onDropViewInstance
     * can unregister exactly that callback.
     */
    private val viewCallbacks = HashMap<ViewGroup, Pair<MediaRouter, MediaRouter.Callback>>()

    override fun getName() = "RNCastDevice"

    override fun createViewInstance(reactContext: ThemedReactContext): ViewGroup {
        // Wraps the React context in an AppCompat NoActionBar theme, so the button and its dialog
        // resolve AppCompat theme attributes.
        val context = ThemedReactContext(
            reactApplicationContext,
            ContextThemeWrapper(reactContext, R.style.Theme_AppCompat_NoActionBar),
            null, -1
        )

        val castButton = RNCastButton(context)
        // The receiver id is read from a string resource, and the selector below matches only
        // routes for that receiver.
        val chromecastReceiverId =
            context.getString(com.alletec.doris.R.string.galrefen_cast_receiver_id)
        val mediaRouter = MediaRouter.getInstance(context)

        val mediaRouteSelector = MediaRouteSelector.Builder()
            .addControlCategory(CastMediaControlIntent.categoryForCast(chromecastReceiverId))
            .build()

        // Each route event rechecks visibility over all routes, rather than acting on the single
        // route passed in.
        val mediaRouterCallback = object : MediaRouter.Callback() {
            override fun onRouteAdded(router: MediaRouter, route: MediaRouter.RouteInfo) {
                updateVisibility(castButton)
            }

            override fun onRouteRemoved(router: MediaRouter, route: MediaRouter.RouteInfo) {
                updateVisibility(castButton)
            }

            override fun onRouteChanged(router: MediaRouter, route: MediaRouter.RouteInfo) {
                updateVisibility(castButton)
            }
        }

        // CALLBACK_FLAG_PERFORM_ACTIVE_SCAN asks the router to keep actively discovering devices
        // while this callback is registered.
        mediaRouter.addCallback(
            mediaRouteSelector,
            mediaRouterCallback,
            MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN
        )

        // Each new view overwrites these; updateVisibility reads them.
        viewCallbacks[castButton] = mediaRouter to mediaRouterCallback
        this.mediaRouter = mediaRouter
        this.mediaRouteSelector = mediaRouteSelector
        this.mediaRouterCallback = mediaRouterCallback

        // Sets the starting visibility from routes that are already known, because the callbacks
        // fire only on later changes.
        updateVisibility(castButton)

        return castButton
    }

    /**
     * Registers each emitter event as a direct event whose JS prop has the same name; for example,
     * onPressed maps to registrationName onPressed.
     */
    override fun getExportedCustomDirectEventTypeConstants() =
        MapBuilder.builder<String, Any>().apply {
            RNCastButtonEventEmitter.getEvents().forEach {
                put(it, MapBuilder.of("registrationName", it))
            }
        }.build()

    // Shows the button only while an enabled route matches the cast selector
    private fun updateVisibility(containerView: RelativeLayout) {
        var routes = mediaRouter?.routes
        // If no selector is set yet, visibility is left as it is. For example, with one disabled
        // route and one enabled matching route, the button is visible; with no routes or no
        // router, it is GONE.
        mediaRouteSelector?.let { selector ->
            val isAvailable = routes?.any { it.isEnabled && it.matchesSelector(selector) } ?: false

            // Posting queues the change on the view's UI thread, so it is applied after the
            // current callback returns.
            containerView.post {
                containerView.visibility = if (isAvailable) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onDropViewInstance(view: ViewGroup) {
        super.onDropViewInstance(view)
        // Removes the view's entry and unregisters its callback; a view without an entry is
        // ignored.
        viewCallbacks.remove(view)?.let { (router, callback) ->
            router.removeCallback(callback)
        }
    }
}
