package com.alletec.doris.ui.view.dialog.tv

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alletec.doris.entity.Track
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.dialog.shared.ISettingsDialog
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.ui.view.viewmodels.mutable.MediaViewModel

/**
 * The TV settings panel: the audio and subtitle track lists of the media view model. A chosen row
 * goes to the output as an audio or subtitle selection; the lists follow the player's tracks
 * through refreshTracks.
 */
class TvSettingsDialog private constructor(
    parentView: View,
    viewModel: DorisViewModel
) : TvSidePanel(parentView, R.layout.tv_settings_dialog_layout), ISettingsDialog {

    companion object {
        @JvmStatic
        fun create(parentView: View, viewModel: DorisViewModel) = TvSettingsDialog(parentView, viewModel)
    }

    private val mediaViewModel: MediaViewModel = viewModel.mediaViewModel
    private val togglesViewModel = viewModel.togglesViewModel
    private val view: View = contentView
    private val audioTitle: TextView = view.findViewById(R.id.tv_settings_audio_title)
    private val subtitleTitle: TextView = view.findViewById(R.id.tv_settings_subtitle_title)
    private val audioList: RecyclerView = view.findViewById(R.id.tv_settings_audio_list)
    private val subtitleList: RecyclerView = view.findViewById(R.id.tv_settings_subtitle_list)
    private val audioAdapter = TvTrackSelectionAdapter(view.context)
    private val subtitleAdapter = TvTrackSelectionAdapter(view.context)

    private var output: ISettingsDialog.Output? = null

    init {
        val translation = viewModel.translationViewModel
        view.findViewById<TextView>(R.id.tv_settings_title).text = translation["settings"]
        audioTitle.text = translation["audio"]
        subtitleTitle.text = translation["subtitles"]

        val listener = object : TvTrackSelectionAdapter.OnTrackSelectionListener {
            override fun onTrackSelected(track: Track) {
                if (track.isSubtitle) {
                    output?.onSubtitleTrackSelected(track)
                } else {
                    output?.onAudioTrackSelected(track)
                }
            }
        }
        for ((list, adapter) in listOf(audioList to audioAdapter, subtitleList to subtitleAdapter)) {
            adapter.trackSelectionListener = listener
            list.layoutManager = LinearLayoutManager(view.context)
            list.adapter = adapter
        }

        // Runs only for a panel that was showing, so onDismissed follows an onShown.
        setOnDismissListener { output?.onDismissed() }
    }

    override fun show() {
        // A host that draws its own settings turns the default view off: nothing is shown then.
        if (!togglesViewModel.isDefaultSettingsViewEnabled) return
        refreshTracks()
        showPanel()
        output?.onShown()
        // Focus goes to the chosen row of the first list shown, once the rows are laid out.
        val (list, adapter) = if (audioList.visibility == View.VISIBLE) {
            audioList to audioAdapter
        } else {
            subtitleList to subtitleAdapter
        }
        list.post {
            list.findViewHolderForAdapterPosition(adapter.getSelectedIndex().coerceAtLeast(0))
                ?.itemView?.requestFocus()
        }
    }

    override fun reset() {
        dismiss()
    }

    override fun setOutput(output: ISettingsDialog.Output?) {
        this.output = output
    }

    /** A section shows only when there is a choice to make, as in the mobile settings dialog. */
    override fun refreshTracks() {
        audioAdapter.update(mediaViewModel.audioTracks)
        subtitleAdapter.update(mediaViewModel.subtitleTracks)
        val audioVisibility = if (mediaViewModel.areAudioTracksAvailable()) View.VISIBLE else View.GONE
        val subtitleVisibility = if (mediaViewModel.areSubtitlesAvailable()) View.VISIBLE else View.GONE
        audioTitle.visibility = audioVisibility
        audioList.visibility = audioVisibility
        subtitleTitle.visibility = subtitleVisibility
        subtitleList.visibility = subtitleVisibility
    }
}
