/*
 * Groups the player UI's view models into one object so that views can share them. Eleven of them
 * are set by a constructor: the default constructor builds fresh ones, and the other takes them
 * from the caller. The five state view models are always created here and cannot be injected.
 * reset clears eight of the children and leaves translation, style, seek bar, toggles, bandwidth
 * policy, screen state, skip marker and cast state as they are.
 */
package com.alletec.doris.ui.view.viewmodels;

import com.alletec.doris.ui.view.viewmodels.base.BaseViewModel;
import com.alletec.doris.ui.view.viewmodels.base.ResettableViewModel;
import com.alletec.doris.ui.view.viewmodels.immutable.SeekBarViewModel;
import com.alletec.doris.ui.view.viewmodels.immutable.SkipMarkerViewModel;
import com.alletec.doris.ui.view.viewmodels.immutable.StyleViewModel;
import com.alletec.doris.ui.view.viewmodels.immutable.TranslationViewModel;
import com.alletec.doris.ui.view.viewmodels.mutable.BandwidthPolicyViewModel;
import com.alletec.doris.ui.view.viewmodels.mutable.ExternalPluginsViewModel;
import com.alletec.doris.ui.view.viewmodels.mutable.MediaViewModel;
import com.alletec.doris.ui.view.viewmodels.mutable.MetadataViewModel;
import com.alletec.doris.ui.view.viewmodels.mutable.PlaylistViewModel;
import com.alletec.doris.ui.view.viewmodels.mutable.TogglesViewModel;
import com.alletec.doris.ui.view.viewmodels.state.AdsStateViewModel;
import com.alletec.doris.ui.view.viewmodels.state.CastStateViewModel;
import com.alletec.doris.ui.view.viewmodels.state.CountdownStateViewModel;
import com.alletec.doris.ui.view.viewmodels.state.NonLinearAdsStateViewModel;
import com.alletec.doris.ui.view.viewmodels.state.ScreenStateViewModel;
import com.alletec.doris.ui.view.viewmodels.state.ToolTipsViewModel;

@SuppressWarnings("WeakerAccess")
public class DorisViewModel extends BaseViewModel implements ResettableViewModel {

    public final TranslationViewModel translationViewModel;
    public final StyleViewModel styleViewModel;
    public final SeekBarViewModel seekBarViewModel;
    public final MediaViewModel mediaViewModel;
    public final ExternalPluginsViewModel externalPluginsViewModel;
    public final PlaylistViewModel playlistViewModel;
    public final MetadataViewModel metadataViewModel;
    public final TogglesViewModel togglesViewModel;
    public final BandwidthPolicyViewModel bandwidthPolicyViewModel;
    public final ScreenStateViewModel screenStateViewModel;
    public final SkipMarkerViewModel skipMarkerViewModel;

    /**
     * These are created by field initialisers in both constructors, so a caller can never supply
     * these five state view models.
     */
    public final AdsStateViewModel adsStateViewModel = new AdsStateViewModel();
    public final NonLinearAdsStateViewModel nonLinearAdsViewModel = new NonLinearAdsStateViewModel();
    public final CastStateViewModel castStateViewModel = new CastStateViewModel();
    public final CountdownStateViewModel countdownStateViewModel = new CountdownStateViewModel();
    public final ToolTipsViewModel toolTipsViewModel = new ToolTipsViewModel();

    public DorisViewModel() {
        translationViewModel = new TranslationViewModel();
        styleViewModel = new StyleViewModel();
        mediaViewModel = new MediaViewModel();
        externalPluginsViewModel = new ExternalPluginsViewModel();
        playlistViewModel = new PlaylistViewModel();
        // The Builder is used with nothing set, which gives null strings and lists, zero dates and
        // false flags.
        metadataViewModel = new MetadataViewModel.Builder().build();
        togglesViewModel = new TogglesViewModel();
        seekBarViewModel = new SeekBarViewModel();
        bandwidthPolicyViewModel = new BandwidthPolicyViewModel();
        screenStateViewModel = new ScreenStateViewModel();
        // The skip marker view model shares this instance's translations.
        skipMarkerViewModel = new SkipMarkerViewModel(translationViewModel);
    }

    /**
     * Every constructor-set view model comes from the caller and is stored as given, with no null
     * checks. Here skipMarkerViewModel is not tied to translationViewModel, unlike in the default
     * constructor.
     */
    public DorisViewModel(TranslationViewModel translationViewModel,
        StyleViewModel styleViewModel, SeekBarViewModel seekBarViewModel,
        MediaViewModel mediaViewModel, ExternalPluginsViewModel externalPluginsViewModel,
        PlaylistViewModel playlistViewModel, MetadataViewModel metadataViewModel,
        TogglesViewModel togglesViewModel, BandwidthPolicyViewModel bandwidthPolicyViewModel,
        ScreenStateViewModel screenStateViewModel, SkipMarkerViewModel skipMarkerViewModel
    ) {
        this.translationViewModel = translationViewModel;
        this.styleViewModel = styleViewModel;
        this.seekBarViewModel = seekBarViewModel;
        this.mediaViewModel = mediaViewModel;
        this.externalPluginsViewModel = externalPluginsViewModel;
        this.playlistViewModel = playlistViewModel;
        this.metadataViewModel = metadataViewModel;
        this.togglesViewModel = togglesViewModel;
        this.bandwidthPolicyViewModel = bandwidthPolicyViewModel;
        this.screenStateViewModel = screenStateViewModel;
        this.skipMarkerViewModel = skipMarkerViewModel;
    }

    @Override
    public void reset() {
        mediaViewModel.reset();
        externalPluginsViewModel.reset();
        playlistViewModel.reset();
        metadataViewModel.reset();
        adsStateViewModel.reset();
        nonLinearAdsViewModel.reset();
        countdownStateViewModel.reset();
        toolTipsViewModel.reset();
    }
}
