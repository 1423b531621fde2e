package com.alletec.doris.common.ad.ui

/** Which kind of ads the overlay serves: server-side (stitched) or client-side. */
enum class AdOverlayMode {
    SSAI,
    CSAI,
}
