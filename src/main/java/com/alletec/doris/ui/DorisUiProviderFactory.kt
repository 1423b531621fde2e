package com.alletec.doris.ui

import android.content.Context
import com.alletec.doris.service.ServiceContainer
import com.alletec.doris.ui.view.DorisOutput
import com.alletec.doris.ui.view.MobileViewController
import com.alletec.doris.ui.view.components.mobile.MobilePlayerView
import com.alletec.doris.ui.view.host.DorisCoordinatorLayout
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/**
 * Builds the player UI: the root layout, the mobile player view on it, the glue that joins the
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
        val playerView = MobilePlayerView(rootView, viewModel)
        val glue = DorisGlue(serviceContainer)
        glue.setOutput(appOutput)
        val controller = MobileViewController(context, playerView, viewModel, serviceContainer, glue)
        glue.setView(controller)
        val ui = DorisUi(rootView, playerView, controller, glue)
        return object : DorisUiProvider {
            override val ui: DorisUi = ui
        }
    }
}
