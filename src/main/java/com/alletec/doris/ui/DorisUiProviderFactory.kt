package com.alletec.doris.ui

import android.content.Context
import com.alletec.doris.service.ServiceContainer
import com.alletec.doris.ui.view.DorisOutput
import com.alletec.doris.ui.view.MobileViewController
import com.alletec.doris.ui.view.TvViewController
import com.alletec.doris.ui.view.VrViewController
import com.alletec.doris.ui.view.components.mobile.MobilePlayerView
import com.alletec.doris.ui.view.components.tv.TvPlayerView
import com.alletec.doris.ui.view.components.vr.VrPlayerView
import com.alletec.doris.ui.view.host.DorisCoordinatorLayout
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.isMetaQuest
import com.alletec.doris.utils.isTv

/**
 * Builds the player UI: the root layout, the player view on it (VR on a VR headset, TV on a TV,
 * mobile otherwise), the glue that joins the
 * player to the view (its output is the app's), and the view controller, whose events go to the
 * glue.
 */
object DorisUiProviderFactory {

    @JvmStatic
    fun create(
        context: Context,
        viewModel: DorisViewModel,
        serviceContainer: ServiceContainer,
        appOutput: DorisOutput,
    ): DorisUiProvider {
        val rootView = DorisCoordinatorLayout(context)
        val glue = DorisGlue(serviceContainer)
        glue.setOutput(appOutput)
        // A VR headset also counts as a TV (isTv), so it is asked first.
        val ui = when {
            context.isMetaQuest() -> {
                val playerView = VrPlayerView(rootView, viewModel)
                val controller = VrViewController(context, playerView, viewModel, serviceContainer, glue)
                glue.setView(controller)
                DorisUi(rootView, playerView, controller, glue)
            }
            context.isTv() -> {
                val playerView = TvPlayerView(rootView, viewModel)
                val controller = TvViewController(context, playerView, viewModel, serviceContainer, glue)
                glue.setView(controller)
                DorisUi(rootView, playerView, controller, glue)
            }
            else -> {
                val playerView = MobilePlayerView(rootView, viewModel)
                val controller = MobileViewController(context, playerView, viewModel, serviceContainer, glue)
                glue.setView(controller)
                DorisUi(rootView, playerView, controller, glue)
            }
        }
        return object : DorisUiProvider {
            override val ui: DorisUi = ui
        }
    }
}
