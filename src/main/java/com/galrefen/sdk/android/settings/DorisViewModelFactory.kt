/*
 * Assembles a DorisViewModel from PlayerSettings in one call. It builds the translation, style,
 * seek-bar, toggles and screen-state parts from the settings, creates the other parts empty, and
 * passes all eleven to the DorisViewModel constructor by position. The same translations object
 * feeds both the translation part and the skip-marker view model, which also takes the content
 * language code from ApiConfig.
 */
package com.galrefen.sdk.android.settings

import android.content.Context
import com.alletec.doris.sdk.playback.ApiConfig
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.ui.view.viewmodels.immutable.SeekBarViewModel
import com.alletec.doris.ui.view.viewmodels.immutable.SkipMarkerViewModel
import com.alletec.doris.ui.view.viewmodels.immutable.StyleViewModel
import com.alletec.doris.ui.view.viewmodels.immutable.TranslationViewModel
import com.alletec.doris.ui.view.viewmodels.mutable.BandwidthPolicyViewModel
import com.alletec.doris.ui.view.viewmodels.mutable.ExternalPluginsViewModel
import com.alletec.doris.ui.view.viewmodels.mutable.MediaViewModel
import com.alletec.doris.ui.view.viewmodels.mutable.MetadataViewModel
import com.alletec.doris.ui.view.viewmodels.mutable.PlaylistViewModel
import com.alletec.doris.ui.view.viewmodels.mutable.TogglesViewModel
import com.alletec.doris.ui.view.viewmodels.state.ScreenStateViewModel
import com.alletec.doris.utils.format.DorisTimeFormatter
import com.galrefen.sdk.android.utils.isRtl
import com.galrefen.sdk.android.utils.isTv

/**
 * The default UI's view model as the realm's settings make it: translations, colours, time
 * patterns, seek steps and the layout direction (TV starts full screen).
 */
internal object DorisViewModelFactory {

    fun create(context: Context, settings: PlayerSettings, apiConfig: ApiConfig): DorisViewModel {
        val translations = TranslationViewModel(settings.translations)
        val style = StyleViewModel().apply {
            accentColor = settings.primaryColor
            adColor = settings.adColor
            currentTimeFormatter = DorisTimeFormatter(settings.currentTimePattern)
            remainingTimeFormatter = DorisTimeFormatter(settings.remainingTimePattern)
        }
        // The argument order matters: VOD backward, VOD forward, live backward, live forward.
        // Swapping two still compiles but gives a seek step the wrong interval.
        val seekBar = SeekBarViewModel(
            settings.seekIntervalVod.seekBackwardIntervalMs,
            settings.seekIntervalVod.seekForwardIntervalMs,
            settings.seekIntervalLive.seekBackwardIntervalMs,
            settings.seekIntervalLive.seekForwardIntervalMs,
        )
        val toggles = TogglesViewModel().apply {
            isEpgLiveTimePatternEnabled = settings.isEpgLiveTimePatternEnabled
        }
        // RTL is on when either PlayerConfig.isLayoutRtl or context.isRtl is true. The config can
        // turn RTL on but not off: with the config false, the context decides.
        val screenState = ScreenStateViewModel(context.isTv, settings.playerConfig.isLayoutRtl || context.isRtl)
        return DorisViewModel(
            translations,
            style,
            seekBar,
            MediaViewModel(),
            ExternalPluginsViewModel(),
            PlaylistViewModel(),
            MetadataViewModel.Builder().build(),
            toggles,
            BandwidthPolicyViewModel(),
            screenState,
            SkipMarkerViewModel(translations, apiConfig.contentLanguageCode),
        )
    }
}
