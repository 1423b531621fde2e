package com.alletec.doris.drm

/**
 * Returns true if the given decoder name indicates a secure (hardware) DRM-capable decoder.
 *
 * Android secure decoders have names ending in ".secure" (e.g., "c2.qti.avc.decoder.secure").
 *
 * Note: this only checks the name, it does not verify hardware vs software.
 */
internal fun hasSecureDecoder(decoderName: String?): Boolean {
    // A null name counts as not secure. The suffix match is case-sensitive.
    return decoderName != null && decoderName.endsWith(".secure")
}
