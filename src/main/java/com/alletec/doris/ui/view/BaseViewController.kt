/*
 * Connects a player view of type T to a shared DorisViewModel. On construction the controller
 * registers itself as change listener on six of the view model's sub-models, and onDestroy
 * unregisters the same six. Subclasses react through the OnChangeListener callbacks and read state
 * through the protected shortcut properties. They attach their outputs in the two abstract bind
 * methods, which the constructor calls once, after registration.
 */
package com.alletec.doris.ui.view

import android.content.Context
import com.alletec.doris.entity.VideoType
import com.alletec.doris.service.ServiceContainer
import com.alletec.doris.ui.view.host.BasePlayerView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.ui.view.viewmodels.mutable.MediaViewModel
import com.alletec.doris.ui.view.viewmodels.mutable.MetadataViewModel
import com.alletec.doris.ui.view.viewmodels.mutable.PlaylistViewModel
import com.alletec.doris.ui.view.viewmodels.mutable.TogglesViewModel
import com.alletec.doris.ui.view.viewmodels.state.CountdownStateViewModel
import com.alletec.doris.ui.view.viewmodels.state.DisplayType
import com.alletec.doris.ui.view.viewmodels.state.NonLinearAdsStateViewModel
import com.alletec.doris.ui.view.viewmodels.state.ScreenStateViewModel
import com.alletec.doris.utils.LiveEdgeHolder

/**
 * NonLinearAdsStateViewModel is exposed through a getter but is not among the models registered
 * below, so its changes reach a subclass only if the subclass listens to it itself.
 */
abstract class BaseViewController<T : BasePlayerView<*>>(
        private val _context: Context,
        protected val view: T,
        viewModel: DorisViewModel,
        protected val serviceContainer: ServiceContainer,
        protected val output: DorisOutput
) : DorisViewInput(viewModel), ScreenStateViewModel.OnChangeListener, TogglesViewModel.OnChangeListener,
        PlaylistViewModel.OnChangeListener, MediaViewModel.OnChangeListener, MetadataViewModel.OnChangeListener,
        CountdownStateViewModel.OnChangeListener {

    /**
     * Property initializers above the init block run before it, so this holder already exists when
     * the bind methods are called from init.
     */
    protected val liveEdgeHolder: LiveEdgeHolder =
        LiveEdgeHolder()

    /**
     * Each getter reads viewModel on every access instead of caching, so it returns whatever
     * sub-model the view model holds at that moment.
     */
    protected val mediaViewModel: MediaViewModel
        get() = viewModel.mediaViewModel

    protected val metadataViewModel: MetadataViewModel
        get() = viewModel.metadataViewModel

    protected val nonLinearAdsViewModel: NonLinearAdsStateViewModel
        get() = viewModel.nonLinearAdsViewModel

    protected val screenStateViewModel: ScreenStateViewModel
        get() = viewModel.screenStateViewModel

    protected val togglesViewModel: TogglesViewModel
        get() = viewModel.togglesViewModel

    protected val currentDisplayType: DisplayType
        get() = viewModel.screenStateViewModel.displayType

    protected val currentVideoType: VideoType
        get() = viewModel.mediaViewModel.videoType

    override fun getContext(): Context = _context

    init {
        viewModel.countdownStateViewModel.addOnChangeListener(this)
        viewModel.mediaViewModel.addOnChangeListener(this)
        viewModel.metadataViewModel.addOnChangeListener(this)
        viewModel.playlistViewModel.addOnChangeListener(this)
        viewModel.screenStateViewModel.addOnChangeListener(this)
        viewModel.togglesViewModel.addOnChangeListener(this)

        // These abstract calls run inside the base constructor, before a subclass's own property
        // initializers and init blocks, so overrides must not rely on subclass state.
        bindComponentsOutput()
        bindViewPluginsOutput()
    }

    /**
     * Until this runs, the sub-models keep a reference to this controller and keep delivering
     * callbacks; the list has to match the registrations in init one for one.
     */
    override fun onDestroy() {
        viewModel.countdownStateViewModel.removeOnChangeListener(this)
        viewModel.mediaViewModel.removeOnChangeListener(this)
        viewModel.metadataViewModel.removeOnChangeListener(this)
        viewModel.playlistViewModel.removeOnChangeListener(this)
        viewModel.screenStateViewModel.removeOnChangeListener(this)
        viewModel.togglesViewModel.removeOnChangeListener(this)
    }

    protected abstract fun bindComponentsOutput()
    protected abstract fun bindViewPluginsOutput()
}
