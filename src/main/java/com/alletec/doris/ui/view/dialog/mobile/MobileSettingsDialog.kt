/*
 * Builds the mobile settings sheet as an AlertDialog whose root view is inflated once in onCreate;
 * its content is then swapped by inflateSettings between a main page, a track list and a
 * playback-quality page. Each page reads its current values from the view models held by
 * DorisViewModel and reports user choices through the ISettingsDialog.Output given to setOutput.
 * show refreshes the main page's rows before displaying, and dismiss rebuilds the main page so the
 * next show starts there. A gesture detector on the title calls back onEnableDevSettings to reveal
 * the developer section.
 */
package com.alletec.doris.ui.view.dialog.mobile

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.transition.Fade
import android.transition.TransitionManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.CheckedTextView
import android.widget.ImageButton
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.SwitchCompat
import com.alletec.doris.chromecast.isActive
import com.alletec.doris.datasaver.BandwidthPolicy
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.dialog.shared.ISettingsDialog
import com.alletec.doris.ui.view.plugin.gesture.DevSettingsGestureDetector
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.ui.view.viewmodels.immutable.TranslationViewModel
import com.alletec.doris.ui.view.viewmodels.mutable.BandwidthPolicyViewModel
import com.alletec.doris.ui.view.viewmodels.mutable.MediaViewModel
import com.alletec.doris.ui.view.viewmodels.mutable.TogglesViewModel
import com.alletec.doris.ui.view.viewmodels.state.CastStateViewModel
import com.alletec.doris.ui.view.viewmodels.state.DisplayType
import com.alletec.doris.ui.view.viewmodels.state.ScreenStateViewModel
import com.alletec.doris.utils.ScreenUtils

/**
 * Settings dialog built with the theme chosen by create, which picks an RTL or LTR style from the
 * same view model flag that isRtl reads.
 */
class MobileSettingsDialog(
    context: Context,
    viewModel: DorisViewModel,
    themeResId: Int
) : AlertDialog(context, themeResId),
    ISettingsDialog,
    DevSettingsGestureDetector.Listener
{

    // Using aliases to shorten view model references
    private val bandwidthPolicyViewModel: BandwidthPolicyViewModel = viewModel.bandwidthPolicyViewModel
    private val mediaViewModel: MediaViewModel = viewModel.mediaViewModel
    private val togglesViewModel: TogglesViewModel = viewModel.togglesViewModel
    private val castStateViewModel: CastStateViewModel = viewModel.castStateViewModel
    private val translation: TranslationViewModel = viewModel.translationViewModel
    private val screenStateViewModel: ScreenStateViewModel = viewModel.screenStateViewModel

    // Null until setOutput is called; every callback goes through a safe call, so user choices
    // made without an output are not reported.
    private var output: ISettingsDialog.Output? = null
    // Assigned in onCreate only; dismiss checks isInitialized so that dismissing or resetting
    // before the first onCreate does not touch it.
    private lateinit var rootView: ViewGroup
    // Title touches are fed to this detector, which reports back through onEnableDevSettings
    // because this dialog is its listener.
    private val devSettingsDetector: DevSettingsGestureDetector = DevSettingsGestureDetector(this)

    // Read once at construction, so a later change of layout direction is not picked up by an
    // already built dialog.
    private val isRtl: Boolean

    init {
        isRtl = viewModel.screenStateViewModel.isLayoutDirectionRtl
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated without a parent, so its layout params come from setContentView; the height is
        // then forced to MATCH_PARENT further down.
        rootView = layoutInflater.inflate(R.layout.settings_layout, null) as ViewGroup
        rootView.layoutDirection = if (isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        setContentView(rootView)
        val displayContext = context
        val dialogGravity: Int
        val width: Int
        val height: Int
        // Portrait docks the sheet at the bottom, full width, with a height equal to the real
        // screen width. For example, a screen 1080 px wide gives a 1080 px tall sheet. Landscape
        // pins it to the top right, or top left in RTL, at half the width: 2400 px gives 1200 px.
        if (ScreenUtils.isPortrait(displayContext)) {
            dialogGravity = Gravity.BOTTOM
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = ScreenUtils.getRealScreenWidth(displayContext)
        } else {
            dialogGravity = if (isRtl) Gravity.TOP or Gravity.LEFT else Gravity.TOP or Gravity.RIGHT
            width =  ScreenUtils.getRealScreenWidth(displayContext) / 2
            height = WindowManager.LayoutParams.MATCH_PARENT
        }
        window?.run {
            setGravity(dialogGravity)
            setLayout(width, height)
        }
        rootView.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        // The first page is built without a fade, so it is already in place when the dialog first
        // appears.
        showMainSettings(shouldAnimate = false)
    }

    // The flag is stored in the toggles view model so that initDevSettings keeps the developer
    // section visible each time the main page is rebuilt.
    override fun onEnableDevSettings() {
        togglesViewModel.isDevSettingsEnabled = true
        findViewById<View>(R.id.container_dev).visibility = View.VISIBLE
    }

    // Does nothing, not even onShown, when the default settings view is disabled. Otherwise the
    // main page's rows are refreshed from the view models before the window is shown.
    override fun show() {
        if (togglesViewModel.isDefaultSettingsViewEnabled) {
            output?.onShown()
            updatePlaybackQualitySettings()
            updatePlaybackSpeedSettings()
            updateCommentarySettings()
            updateSubtitleSettings()

            // Keep the window non-focusable while showing, then apply the system UI options
            window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            super.show()

            // The flags are applied after super.show, once the window's decor view exists.
            window?.decorView?.systemUiVisibility = uiOptions

            // Focus is allowed again only after the system UI flags are in place.
            window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    // System UI visibility flags for full screen and non full screen display
    private val uiOptions: Int
        get() {
            // Returns one of two fixed flag sets: one for the MAX display type and the other for
            // every other display type.
            return if (screenStateViewModel.displayType == DisplayType.MAX) 5894
            else 4866
        }

    // onDismissed is sent only while the dialog is showing, so a repeated dismiss reports once.
    // The content then returns to the main page without animation.
    override fun dismiss() {
        if (isShowing) {
            output?.onDismissed()
        }
        super.dismiss()
        if (this::rootView.isInitialized) {
            showMainSettings(shouldAnimate = false)
        }
    }

    // Reset is the same as dismissing, which also returns the content to the main page.
    override fun reset() {
        dismiss()
    }

    override fun setOutput(output: ISettingsDialog.Output?) {
        this.output = output
    }

    // Returns early when the speed group is absent, for instance while a list page is shown. At
    // the live edge, a speed above 1 is moved back to normal, and that check fires the group's
    // listener. For example, 1.5 becomes 1.0 and is reported when an output is set. The fast
    // button stays disabled while the edge holds.
    override fun setIsOnLiveEdge(isOnLiveEdge: Boolean) {
        val radioGroup = findViewById<RadioGroup>(R.id.radio_group_playback_speed) ?: return
        if (isOnLiveEdge && mediaViewModel.playbackSpeed > 1f) {
            radioGroup.check(radioGroup.getChildAt(RADIO_INDEX_NORMAL).id)
        }
        radioGroup.getChildAt(RADIO_INDEX_FAST).isEnabled = !isOnLiveEdge
    }

    // The mirror case of the live edge: at the DVR start, a speed below 1 is reset to normal and
    // the slow button is disabled.
    override fun setIsOnDvrStart(isOnDvrStart: Boolean) {
        val radioGroup = findViewById<RadioGroup>(R.id.radio_group_playback_speed) ?: return
        if (isOnDvrStart && mediaViewModel.playbackSpeed < 1f) {
            radioGroup.check(radioGroup.getChildAt(RADIO_INDEX_NORMAL).id)
        }
        radioGroup.getChildAt(RADIO_INDEX_SLOW).isEnabled = !isOnDvrStart
    }

    private fun showMainSettings(shouldAnimate: Boolean = true) {
        inflateSettings(R.layout.settings_main, shouldAnimate) {
            initMainSettings()
        }
    }

    // beginDelayedTransition must run before the views are removed so the Fade can animate the
    // swap. onInflate runs last so that its findViewById calls find the newly attached page.
    private fun inflateSettings(@LayoutRes settingsLayout: Int, shouldAnimate: Boolean,
                                onInflate: () -> Unit) {
        if (shouldAnimate) {
            TransitionManager.beginDelayedTransition(rootView, Fade())
        }
        rootView.removeAllViews()
        layoutInflater.inflate(settingsLayout, rootView, true)
        onInflate()
    }

    private fun initMainSettings() {
        rootView.findViewById<TextView>(R.id.text_title).apply {
            // The detector's result is returned as the touch result, so it decides whether the
            // title consumes the event.
            setOnTouchListener { _, event -> devSettingsDetector.onTouchEvent(event) }
            text = translation["settings"]
        }
        rootView.findViewById<View>(R.id.button_close).apply {
            contentDescription = translation["ttsClose"]
            setOnClickListener { dismiss() }
        }

        // Each init step wires its row's listeners and then calls the matching update method,
        // which show also calls on its own.
        initPlaybackSpeedSetting()
        initCommentarySetting()
        initSubtitleSetting()
        initPlaybackQualitySetting()
        initDevSettings()
    }

    private fun initPlaybackSpeedSetting() {
        findViewById<TextView>(R.id.text_playback_speed).text =
            translation["playbackRate"]
        // The speed is parsed from the checked button's label, so "1.5" gives 1.5f. A label that
        // is not numeric makes toFloat throw. The listener also fires on programmatic checks made
        // by update and by the live-edge and DVR handlers.
        findViewById<RadioGroup>(R.id.radio_group_playback_speed)?.run {
            setOnCheckedChangeListener { _, checkedId ->
                if (output != null) {
                    val speedButton = findViewById<RadioButton>(checkedId)
                    if (speedButton != null) {
                        mediaViewModel.playbackSpeed = speedButton.text.toString().toFloat()
                        output?.onPlaybackSpeedChanged(mediaViewModel.playbackSpeed)
                    }
                }
            }
        }
        // Runs after the listener is attached, so the initial check goes through it and is
        // reported when an output is set.
        updatePlaybackSpeedSettings()
    }

    private fun updatePlaybackSpeedSettings() {
        // The whole speed row is hidden while the cast state is active.
        val isCasting = castStateViewModel.castState.isActive
        findViewById<View>(R.id.container_playback_speed)?.visibility =
            if (isCasting) View.GONE else View.VISIBLE
        if (!isCasting) {
            findViewById<RadioGroup>(R.id.radio_group_playback_speed)?.run {
                // Exact float matching: only 0.5, 1.0 and 1.5 select a button, and any other speed
                // leaves the group's check unchanged.
                when (mediaViewModel.playbackSpeed) {
                    0.5f -> check(getChildAt(RADIO_INDEX_SLOW).id)
                    1.0f -> check(getChildAt(RADIO_INDEX_NORMAL).id)
                    1.5f -> check(getChildAt(RADIO_INDEX_FAST).id)
                }
            }
        }
    }

    private fun initCommentarySetting() {
        findViewById<TextView>(R.id.text_commentary).text = translation["audio"]
        // Opens the track list with the audio tracks.
        findViewById<View>(R.id.setting_commentary).setOnClickListener { moveToTrackSelection(TRACK_TYPE_AUDIO) }
        // The right arrow shows only when there are audio tracks to choose from.
        findViewById<TextView>(R.id.text_commentary_value).setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            0,
            if (mediaViewModel.audioTracks.isEmpty()) 0 else R.drawable.ic_arrow_right,
            0
        )
        updateCommentarySettings()
    }

    private fun updateCommentarySettings() {
        val areAudioTracksAvailable = mediaViewModel.areAudioTracksAvailable()
        val audioTracks = mediaViewModel.audioTracks
        findViewById<View>(R.id.container_commentary)?.visibility =
            if (areAudioTracksAvailable) View.VISIBLE else View.GONE
        // The row is clickable only when audio tracks are reported available and the list is not
        // empty.
        findViewById<View>(R.id.setting_commentary)?.isEnabled = areAudioTracksAvailable && audioTracks.size > 0
        val drawableRight = when {
            audioTracks.isEmpty() -> {
                0
            }
            else -> {
                R.drawable.ic_arrow_right
            }
        }
        findViewById<TextView>(R.id.text_commentary_value)?.run {
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawableRight, 0)
            // Falls back to the translated "off" label when no audio track is selected.
            text =
                mediaViewModel.selectedAudioTrack?.name
                    ?: translation["off"]
        }
    }

    private fun initSubtitleSetting() {
        findViewById<TextView>(R.id.text_subtitle).text = translation["subtitles"]
        // Opens the track list with the subtitle tracks.
        findViewById<View>(R.id.setting_subtitle).setOnClickListener { moveToTrackSelection(TRACK_TYPE_TEXT) }
        updateSubtitleSettings()
    }

    private fun updateSubtitleSettings() {
        // Visibility and enabled state both follow areSubtitlesAvailable, unlike the audio row,
        // which also checks the list size.
        val areSubtitleTracksAvailable = mediaViewModel.areSubtitlesAvailable()
        findViewById<View>(R.id.container_subtitle)?.visibility =
            if (areSubtitleTracksAvailable) View.VISIBLE else View.GONE
        findViewById<View>(R.id.setting_subtitle)?.run {
            isEnabled = areSubtitleTracksAvailable
        }

        // Show arrow for subtitle track selection only if the list holds more than one entry
        val drawableRight = if (mediaViewModel.subtitleTracks.size == 1) 0 else R.drawable.ic_arrow_right
        findViewById<TextView>(R.id.text_subtitle_value)?.run {
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawableRight, 0)
            text =
                mediaViewModel.selectedSubtitleTrack?.name
                    ?: translation["off"]
        }
    }

    private fun initPlaybackQualitySetting() {
        findViewById<TextView>(R.id.text_playback_quality).text =
            translation["playbackQuality"]
        findViewById<View>(R.id.setting_playback_quality).setOnClickListener { moveToPlaybackQualitySelection() }
        findViewById<TextView>(R.id.text_playback_quality_value).setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            0,
            R.drawable.ic_arrow_right,
            0
        )
        updatePlaybackQualitySettings()
    }

    // The row shows only when quality changes are allowed and no cast session is active. While it
    // is hidden, its value label is left untouched.
    private fun updatePlaybackQualitySettings() {
        val container = findViewById<View>(R.id.container_playback_quality)
        val isQualityChangeAllowed = togglesViewModel.isPlaybackQualityChangeAllowed
        val isMediaControllerAllowed = !castStateViewModel.castState.isActive
        val isVisible = isQualityChangeAllowed && isMediaControllerAllowed
        container?.visibility = if (isVisible) View.VISIBLE else View.GONE
        if (isVisible) {
            findViewById<TextView>(R.id.text_playback_quality_value)?.run {
                val mode = bandwidthPolicyViewModel.bandwidthPolicy.mode
                // Maps each of the three bandwidth modes to its translated label.
                when (mode) {
                    BandwidthPolicy.Mode.HIGHER_BANDWIDTH -> text =
                        translation["qualityHigh"]
                    BandwidthPolicy.Mode.DATA_SAVER -> text =
                        translation["qualityLow"]
                    BandwidthPolicy.Mode.AUTO -> text =
                        translation["qualityAuto"]
                }
            }
        }
    }

    // The switch starts from the stored nerd-stats toggle. Tapping the row toggles the switch,
    // which fires the change listener. The stored toggle changes only together with the output
    // callback, inside output?.run.
    private fun initDevSettings() {
        val isVisible = togglesViewModel.isDevSettingsEnabled
        findViewById<View>(R.id.container_dev).visibility = if (isVisible) View.VISIBLE else View.GONE
        val container = findViewById<View>(R.id.container_nerd_stats)
        val switch = findViewById<SwitchCompat>(R.id.switch_nerd_stats)
        switch.isChecked = togglesViewModel.isNerdStatsEnabled
        container.setOnClickListener { switch.toggle() }
        switch.setOnCheckedChangeListener { _, isChecked ->
            output?.run {
                onNerdStatsEnabled(isChecked)
                togglesViewModel.isNerdStatsEnabled = isChecked
            }
        }
    }

    private fun moveToTrackSelection(trackType: Int) {
        inflateSettings(R.layout.settings_list, shouldAnimate = true) {
            initTrackSelectionSettings(trackType)
        }
    }

    // Swaps to the quality page with a fade; its back button returns to the main page the same
    // way.
    private fun moveToPlaybackQualitySelection() {
        inflateSettings(R.layout.settings_playback_quality, shouldAnimate = true) {
            initPlaybackQualitySelection()
        }
    }

    // The three checked rows act as a single choice managed by hand. Each click sets one check,
    // clears the other two and reports the mode. The bandwidth policy view model is not written
    // here, so the main page's label shows whatever it holds when the user returns.
    private fun initPlaybackQualitySelection() {
        findViewById<TextView>(R.id.text_list_title).text =
            translation["playbackQuality"]
        findViewById<ImageButton>(R.id.button_back).run {
            contentDescription = translation["ttsBack"]
            setOnClickListener { showMainSettings() }
        }
        val high = findViewById<CheckedTextView>(R.id.setting_quality_high).apply {
            text = translation["qualityHigh"]
        }
        val low = findViewById<CheckedTextView>(R.id.setting_quality_low).apply {
            text = translation["qualityLow"]
        }
        val auto = findViewById<CheckedTextView>(R.id.setting_quality_auto).apply {
            text = translation["qualityAuto"]
        }

        // The initial check comes from the current policy mode.
        when (bandwidthPolicyViewModel.bandwidthPolicy.mode) {
            BandwidthPolicy.Mode.HIGHER_BANDWIDTH -> high.isChecked = true
            BandwidthPolicy.Mode.DATA_SAVER -> low.isChecked = true
            BandwidthPolicy.Mode.AUTO -> auto.isChecked = true
        }

        findViewById<View>(R.id.setting_quality_high_container).setOnClickListener {
            high.isChecked = true
            low.isChecked = false
            auto.isChecked = false
            output?.onBandwidthPolicyChanged(BandwidthPolicy.Mode.HIGHER_BANDWIDTH)
        }
        findViewById<View>(R.id.setting_quality_low_container).setOnClickListener {
            high.isChecked = false
            low.isChecked = true
            auto.isChecked = false
            output?.onBandwidthPolicyChanged(BandwidthPolicy.Mode.DATA_SAVER)
        }
        findViewById<View>(R.id.setting_quality_auto_container).setOnClickListener {
            high.isChecked = false
            low.isChecked = false
            auto.isChecked = true
            output?.onBandwidthPolicyChanged(BandwidthPolicy.Mode.AUTO)
        }
    }

    // Builds the list page for either track type; any type other than TRACK_TYPE_TEXT is treated
    // as audio.
    private fun initTrackSelectionSettings(trackType: Int) {
        findViewById<TextView>(R.id.text_list_title).run {
            text = if (trackType == TRACK_TYPE_TEXT) {
                translation["subtitles"]
            } else {
                translation["audio"]
            }
        }
        findViewById<ImageButton>(R.id.button_back).run {
            contentDescription = translation["ttsBack"]
            setOnClickListener { showMainSettings() }
        }

        val tracks = if (trackType == TRACK_TYPE_TEXT)
            mediaViewModel.subtitleTracks else mediaViewModel.audioTracks

        // The adapter is created fresh on each visit, from the view model's track list at that
        // moment.
        val adapter = MobileTrackSelectionAdapter(context, tracks)
        findViewById<ListView>(R.id.list_tracks).run {
            // Add empty footer for bottom padding
            addFooterView(View(this@MobileSettingsDialog.context))
            setAdapter(adapter)
            // A null or negative index leaves no row checked.
            val selectedIndex = adapter.selectedTrackIndex
            if (selectedIndex != null && selectedIndex >= 0) {
                setItemChecked(selectedIndex, true)
            }
            onItemClickListener = AdapterView.OnItemClickListener { _, _, index, _ ->
                if (output != null && index < adapter.count) {
                    val track = adapter.getItem(index)
                    if (track != null) {
                        when {
                            // The callback is chosen from the track's own isSubtitle flag, not
                            // from the page's trackType.
                            track.isSubtitle -> output?.onSubtitleTrackSelected(track)
                            else -> output?.onAudioTrackSelected(track)
                        }
                    }
                }
            }
        }
    }

    // Delegates explicitly to the interface's default implementation.
    override fun refreshTracks() {
        super<ISettingsDialog>.refreshTracks()
    }

    // The radio indexes must match the order of children in the playback speed group.
    // TRACK_TYPE_TEXT is the only track type compared against.
    companion object {

        // Radio button indexes in the playback speed group
        private const val RADIO_INDEX_SLOW = 0
        private const val RADIO_INDEX_NORMAL = 1
        private const val RADIO_INDEX_FAST = 2

        // Track types for the track selection list
        private const val TRACK_TYPE_AUDIO = 1
        private const val TRACK_TYPE_TEXT = 3

        /**
         * Picks the RTL style from the same flag the constructor stores in isRtl, so the theme and
         * the layout direction agree.
         */
        @JvmStatic
        fun create(context: Context, viewModel: DorisViewModel): MobileSettingsDialog {
            val styleResId = if (viewModel.screenStateViewModel.isLayoutDirectionRtl)
                R.style.SettingsDialogRtl
            else
                R.style.SettingsDialog
            return MobileSettingsDialog(context, viewModel, styleResId)
        }

    }

}
