package com.alletec.doris.ui.view.components.mobile.waveicon

import com.alletec.doris.ui.view.components.shared.base.BaseComponent

/** Drives the wave icon from playback: start, stop, pause and resume. Shown only for audio. */
class MobileAudioWaveComponent(view: AudioWaveView?) : BaseComponent<AudioWaveView>(view) {

    fun startWave() {
        view?.startWave()
    }

    fun stopWave() {
        view?.stopWave()
    }

    fun pauseWave() {
        view?.pauseWave()
    }

    fun resumeWave() {
        view?.resumeWave()
    }

    override fun show() {
        // EMPTY has no view, so no view model to ask: it stays hidden.
        if (view?.viewModel?.metadataViewModel?.isAudioOnly == true) super.show() else super.hide()
    }

    companion object {
        @JvmField
        val EMPTY = MobileAudioWaveComponent(null)
    }
}
