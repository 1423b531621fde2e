package com.alletec.doris.entity

import android.net.Uri

/** A side-loaded WebVTT subtitle file of a source, with its label and language when known. */
data class TextTrack(
    val uri: Uri,
    val label: String?,
    val language: String?,
)
