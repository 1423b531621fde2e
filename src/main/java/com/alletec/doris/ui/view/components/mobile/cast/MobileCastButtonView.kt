/*
 * Builds a 24 dp cast button from two nested views: a MediaRouteButton linked to the Cast
 * framework, wrapped in a RelativeLayout container that carries the selectable background. The
 * inner button is made non-clickable and non-focusable, so it takes no clicks or focus itself.
 * Both views are created in init and kept in public fields, so other code can reach them after
 * that.
 */
package com.alletec.doris.ui.view.components.mobile.cast

import android.annotation.SuppressLint
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.R
import androidx.mediarouter.app.MediaRouteActionProvider
import androidx.mediarouter.app.MediaRouteButton
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.dpToPx
import com.alletec.doris.utils.setSelectableItemBackground
import com.google.android.gms.cast.framework.CastButtonFactory

internal class MobileCastButtonView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {

    /**
     * Both fields are assigned in init, and reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var castButton: RelativeLayout
    lateinit var mediaRouteButton: MediaRouteButton

    override fun init() {
        initCastButtonContainer()
    }

    private fun initCastButtonContainer() {
        mediaRouteButton = createMediaRouteButton()

        castButton = RelativeLayout(context).apply {
            addView(mediaRouteButton)
            setSelectableItemBackground()
        }

        val castButtonSize = dpToPx(24f)

        addView(castButton, RelativeLayout.LayoutParams(castButtonSize, castButtonSize))
    }

    @SuppressLint("RestrictedApi")
    private fun createMediaRouteButton(): MediaRouteButton {
        // Gives the action provider an AppCompat theme, whatever theme the host context has.
        val contextThemeWrapper = ContextThemeWrapper(context, R.style.Theme_AppCompat_NoActionBar)
        val mediaRouteActionProvider = MediaRouteActionProvider(contextThemeWrapper)
        val mediaRouteButton = mediaRouteActionProvider.onCreateMediaRouteButton().apply {
            isClickable = false
            isFocusable = false
            isFocusableInTouchMode = false
            background = null
        }
        // Links the button to the Cast framework's route selection.
        CastButtonFactory.setUpMediaRouteButton(mediaRouteButton.context, mediaRouteButton)
        return mediaRouteButton
    }
}
