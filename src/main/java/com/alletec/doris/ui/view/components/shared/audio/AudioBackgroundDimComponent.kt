/*
 * Ties the audio dim view to the shared dim base without adding behaviour.
 */
package com.alletec.doris.ui.view.components.shared.audio

import com.alletec.doris.ui.view.components.shared.audio.base.BaseAudioBackgroundDimComponent

class AudioBackgroundDimComponent(view: AudioBackgroundDimView) :
    BaseAudioBackgroundDimComponent<AudioBackgroundDimView>(view)
