package com.alletec.doris.drm.multikey

import android.util.Base64
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.util.Log
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.manifest.Representation
import com.alletec.doris.drm.DorisDrmAdaptiveTrackSelection
import com.alletec.doris.entity.Source
import androidx.media3.extractor.mp4.PsshAtomUtil
import org.json.JSONObject
import java.util.UUID

private const val TAG = "DorisMultiKeyTrackCtrl"
private const val HLS_HARDWARE_DRM_INDICATOR = "hd"
private const val JWT_CLAIM_MHD = "mhd"
private const val JWT_PART_COUNT = 3
private const val MAX_MANIFEST_PARSE_ATTEMPTS = 5
/**
 * This ID is only the map key for the HD tier. HLS promotion never compares it with reported key
 * IDs.
 */
private val HLS_HD_KEY_ID = UUID(0L, 1L) // Placeholder key ID for the HLS HD tier

/**
 * The representation's default key IDs (cenc:default_KID). Upstream media3 keeps them as the key
 * IDs of the common-PSSH scheme data it builds from that attribute.
 */
@OptIn(UnstableApi::class)
private val Representation.defaultKids: List<UUID>
    get() {
        val drmInitData = format.drmInitData ?: return emptyList()
        for (i in 0 until drmInitData.schemeDataCount) {
            val schemeData = drmInitData.get(i)
            if (schemeData.uuid != C.COMMON_PSSH_UUID) continue
            val keyIds = schemeData.data?.let { PsshAtomUtil.parsePsshAtom(it)?.keyIds } ?: continue
            return keyIds.toList()
        }
        return emptyList()
    }

/**
 * Manages per-key video resolution constraints for multi-key DRM content.
 *
 * This handler discovers per-key resolution tiers, monitors key availability,
 * and enforces the matching resolution constraint on the track selection.
 *
 * Supports two modes:
 * - **DASH**: Reads per-key resolution tiers from the manifest and follows key availability.
 * - **HLS Hardware DRM (mhd="hd")**: Uses two fixed tiers: constrains to 1278×718 until
 *   no keys are pending and some are usable (see [onDrmKeyStatusChanged]), then promotes
 *   to the 19200×10800 tier, which effectively lifts the constraint.
 */
@OptIn(UnstableApi::class)
class DorisMultiKeyTrackHandler(
    private val player: Player,
    private val trackSelectionFactory: DorisDrmAdaptiveTrackSelection.Factory,
) {

    // One window instance is reused for every getWindow call.
    private val timelineWindow = Timeline.Window()

    // This counts DASH parse attempts. applyResolutionTiers raises it to the maximum once tiers
    // are found, which stops further parsing until reset.
    private var manifestParseAttempts = 0
    // A null value means no clamp is applied, and constrainParameters passes parameters through
    // unchanged.
    private var activeConstraint: ResolutionTier? = null
    // The max video size last asked for, before any clamp; a tier change re-clamps from it.
    private var requestedMaxVideoSize: Pair<Int, Int>? = null
    private var resolutionTiers: List<ResolutionTier>? = null
    private var isHlsHardwareDrm = false

    /**
     * Inspects the source to detect HLS HardwareDRM. Must be called before
     * [onTimelineChanged] so tier initialization can be deferred appropriately.
     */
    fun onSourceLoaded(source: Source) {
        isHlsHardwareDrm = detectHlsHardwareDrm(source)
    }

    /**
     * Attempts to discover resolution tiers from the current timeline's manifest.
     *
     * For HLS HardwareDRM, initializes fixed resolution tiers without parsing the
     * manifest — promotion is driven by key availability in [onDrmKeyStatusChanged].
     * For DASH, parses per-key resolution from adaptation sets.
     *
     * Stops retrying after [MAX_MANIFEST_PARSE_ATTEMPTS].
     */
    fun onTimelineChanged(timeline: Timeline) {
        // Once tiers are applied or five timelines have been tried, later timelines are ignored
        // until reset().
        if (manifestParseAttempts >= MAX_MANIFEST_PARSE_ATTEMPTS) return

        if (isHlsHardwareDrm) {
            // Applying the fixed tiers sets the attempt counter to its maximum, so this runs only
            // once per reset.
            initializeHlsHardwareDrmTiers()
            return
        }

        parseDashManifestIfPresent(timeline)
    }

    /**
     * Applies the current resolution constraint to the given track selection parameters.
     *
     * This ensures the player does not select tracks above the active key's resolution.
     */
    fun applyConstrainedParameters(parameters: TrackSelectionParameters) {
        requestedMaxVideoSize = parameters.maxVideoWidth to parameters.maxVideoHeight
        val constrainedParameters = constrainParameters(parameters)
        player.trackSelectionParameters = constrainedParameters
    }

    /**
     * Enforces the resolution constraint on externally-triggered track selection changes.
     *
     * If the new parameters would allow tracks above the active key's resolution,
     * they are replaced with a re-constrained copy.
     */
    fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {
        val constrained = constrainParameters(parameters)
        // constrainParameters returns the same instance when nothing needs clamping. Assignment
        // therefore happens only after a clamp, and already clamped parameters pass through
        // unchanged on the next call.
        if (constrained !== parameters) {
            player.trackSelectionParameters = constrained
        }
    }

    /**
     * Handles a change in DRM key availability by recalculating the resolution constraint.
     * Does nothing unless more than one tier is known.
     *
     * For HLS HardwareDRM: once no keys are pending and some are usable, promotes to
     * the highest tier. Otherwise the current constraint is kept.
     *
     * For DASH: applies the highest tier whose key is usable, or the lowest tier
     * if none is.
     */
    fun onDrmKeyStatusChanged(
        securityLevel: String,
        usableKeyIds: List<UUID>,
        pendingKeyIds: List<UUID>,
    ) {
        // With zero or one tier there is nothing to switch between, so key changes are ignored.
        if (!hasMultipleKeys) return

        if (isHlsHardwareDrm) {
            handleHlsKeyStatusChange(usableKeyIds, pendingKeyIds)
            return
        }

        handleDashKeyStatusChange(usableKeyIds)
    }

    /** Resets all internal state and clears the factory's constraints. */
    fun reset() {
        // Zeroing the counter re-enables tier discovery on the next timeline.
        manifestParseAttempts = 0
        activeConstraint = null
        resolutionTiers = null
        isHlsHardwareDrm = false
        trackSelectionFactory.clearConstraints()
    }

    // ──────────────────────────────────────────────
    // HLS Hardware DRM
    // ──────────────────────────────────────────────

    /**
     * Detects whether the source uses HLS HardwareDRM (`mhd="hd"` claim in the JWT)
     * by inspecting the Authorization header passed in the DRM configuration.
     */
    private fun detectHlsHardwareDrm(source: Source): Boolean {
        // Only HLS sources are checked; DASH tiers come from the manifest instead.
        if (source.contentType != C.CONTENT_TYPE_HLS) return false
        val jwt = source.mediaItem.localConfiguration?.drmConfiguration
            ?.licenseRequestHeaders?.get("Authorization") ?: return false
        // A missing header, malformed token or absent claim yields an empty string, so detection
        // is false.
        return extractJwtClaim(jwt, JWT_CLAIM_MHD) == HLS_HARDWARE_DRM_INDICATOR
    }

    /**
     * Initializes two fixed resolution tiers for HLS hardware DRM:
     * 1. Base tier: keyId [C.UUID_NIL], 1278×718
     * 2. HD tier: keyId [HLS_HD_KEY_ID], 19200×10800 (effectively no constraint)
     *
     * Promotion to the HD tier is driven by [onDrmKeyStatusChanged].
     */
    private fun initializeHlsHardwareDrmTiers() {
        // Map order is irrelevant because applyResolutionTiers sorts by size, which leaves the
        // base tier first and the HD tier last.
        applyResolutionTiers(
            mapOf(
                C.UUID_NIL to ResolutionTier(C.UUID_NIL, 1278, 718),
                HLS_HD_KEY_ID to ResolutionTier(HLS_HD_KEY_ID, 19200, 10800),
            ),
        )
    }

    /** Handles key status change for HLS Hardware DRM. */
    private fun handleHlsKeyStatusChange(
        usableKeyIds: List<UUID>,
        pendingKeyIds: List<UUID>,
    ) {
        val tiers = resolutionTiers ?: return

        // Once HD keys are usable, promote to the highest tier
        if (pendingKeyIds.isEmpty() && usableKeyIds.isNotEmpty()) {
            // The sort makes last() the largest tier. This path only promotes and never returns to
            // the base tier.
            val highTier = tiers.last()
            updateConstraint(highTier)
            reclampRequestedSize()
            Log.i(TAG, "HLS HD keys usable — promoting to: $highTier")
        }
    }

    // ──────────────────────────────────────────────
    // DASH manifest parsing
    // ──────────────────────────────────────────────

    private fun parseDashManifestIfPresent(timeline: Timeline) {
        // The counter is incremented before the early returns, so empty or non-DASH timelines
        // still use up attempts.
        manifestParseAttempts++
        if (timeline.isEmpty) return

        // Tiers are taken from the manifest of the last window only.
        val window = timeline.getWindow(timeline.getLastWindowIndex(/* shuffleModeEnabled= */ false), timelineWindow)
        val dashManifest = (window.manifest as? DashManifest) ?: return

        val tierMap = parseResolutionTiers(dashManifest)
        if (tierMap.isNotEmpty()) {
            applyResolutionTiers(tierMap)
        }
    }

    /**
     * Parses all resolution tiers from all video adaptation sets in a DASH manifest.
     *
     * Returns a map of key ID to the largest resolution of the representations using that key.
     */
    private fun parseResolutionTiers(manifest: DashManifest): Map<UUID, ResolutionTier> {
        val tierMap = mutableMapOf<UUID, ResolutionTier>()

        for (periodIndex in 0 until manifest.periodCount) {
            val period = manifest.getPeriod(periodIndex)
            // getAdaptationSetIndex returns the first video adaptation set, so other video sets in
            // the period contribute no tiers.
            val videoAdaptationIndex = period.getAdaptationSetIndex(C.TRACK_TYPE_VIDEO)
            if (videoAdaptationIndex == C.INDEX_UNSET) continue

            val videoAdaptationSet = period.adaptationSets[videoAdaptationIndex]
            videoAdaptationSet.representations.forEach { representation ->
                collectRepresentationTiers(representation, tierMap)
            }
        }

        return tierMap
    }

    /** Collects resolution tiers from a single representation into the given map. */
    @Suppress("NestedBlockDepth")
    private fun collectRepresentationTiers(
        representation: Representation,
        tierMap: MutableMap<UUID, ResolutionTier>,
    ) {
        // Representations without default KIDs are skipped. A representation listing several KIDs
        // adds its size to each of them.
        val keyIds = representation.defaultKids
        if (keyIds.isEmpty()) return

        val width = representation.format.width
        val height = representation.format.height

        keyIds.forEach { keyId ->
            val current = tierMap[keyId] ?: ResolutionTier.EMPTY
            // Starting from EMPTY (0x0), sizes grow per key. For example, key A seen at 640x360
            // and 1280x720 ends as A [1280x720].
            tierMap[keyId] = current.expandTo(keyId, width, height)
        }
    }

    // ──────────────────────────────────────────────
    // DASH key status handling
    // ──────────────────────────────────────────────

    /**
     * Handles key status change for DASH content.
     *
     * Finds the highest-resolution tier whose key is usable and snaps the resolution
     * constraint to it. If no tier matches, defaults to the lowest tier.
     */
    private fun handleDashKeyStatusChange(usableKeyIds: List<UUID>) {
        val tiers = resolutionTiers ?: return

        // Tiers are sorted ascending, so findLast picks the largest tier whose key is usable. If
        // none is usable, the lowest tier is chosen, which can lower an earlier constraint.
        val highestUsableTier =
            tiers.findLast { it.keyId in usableKeyIds } ?: tiers.first()

        // Zero-sized tiers, from representations with unknown dimensions, are never applied.
        // Data-class equality skips re-applying the current tier.
        if (highestUsableTier.isValid() && highestUsableTier != activeConstraint) {
            updateConstraint(highestUsableTier)
            reclampRequestedSize()
            Log.i(TAG, "DASH key status changed — constraint: $highestUsableTier")
        }
    }

    /** Stores the discovered tiers and applies the lowest tier as initial constraint. */
    private fun applyResolutionTiers(tierMap: Map<UUID, ResolutionTier>) {
        if (tierMap.isEmpty()) return

        // Finding tiers marks discovery as complete, so onTimelineChanged stops parsing.
        manifestParseAttempts = MAX_MANIFEST_PARSE_ATTEMPTS
        // Ordering is by width, then height. The sort is stable, so tiers of equal size keep map
        // order.
        resolutionTiers = tierMap.values.sortedWith(ResolutionTier.SIZE_COMPARATOR)

        resolutionTiers?.forEachIndexed { index, tier ->
            Log.i(TAG, "Discovered DRM tier [$index]: $tier")
        }

        val lowestTier = resolutionTiers?.first() ?: return
        // Single-tier content gets no constraint at all.
        if (hasMultipleKeys && lowestTier.isValid()) {
            updateConstraint(lowestTier)
            Log.i(TAG, "Initial constraint set to lowest tier: $lowestTier")
        }
    }

    private fun updateConstraint(tier: ResolutionTier) {
        activeConstraint = tier
        trackSelectionFactory.setMaxAllowedSize(tier.width, tier.height)
    }

    /** Puts the size last asked for back into the player's parameters, clamped to the current tier. */
    private fun reclampRequestedSize() {
        val (width, height) = requestedMaxVideoSize ?: return
        val current = player.trackSelectionParameters
        val wanted = constrainParameters(current.buildUpon().setMaxVideoSize(width, height).build())
        if (wanted.maxVideoWidth != current.maxVideoWidth || wanted.maxVideoHeight != current.maxVideoHeight) {
            player.trackSelectionParameters = wanted
        }
    }

    /** Returns true when the content has more than one key requiring resolution tracking. */
    private val hasMultipleKeys: Boolean get() = (resolutionTiers?.size ?: 0) > 1

    // ──────────────────────────────────────────────
    // Parameter constraint enforcement
    // ──────────────────────────────────────────────

    /** Enforces the resolution constraint via [TrackSelectionParameters]. */
    private fun constrainParameters(
        parameters: TrackSelectionParameters,
    ): TrackSelectionParameters {
        val constraint = activeConstraint ?: return parameters
        if (!hasMultipleKeys) return parameters

        // The default max size is Int.MAX_VALUE, so with a 1278x718 tier it is clamped. A stricter
        // request such as 640x360 is kept as is.
        val needsConstraint = parameters.maxVideoWidth > constraint.width ||
            parameters.maxVideoHeight > constraint.height

        if (!needsConstraint) return parameters

        Log.i(TAG, "Clamping track parameters to: $constraint")

        // Only the max video size changes; all other parameters are copied.
        return parameters.buildUpon()
            .setMaxVideoSize(constraint.width, constraint.height)
            .build()
    }

    // ──────────────────────────────────────────────
    // JWT utilities
    // ──────────────────────────────────────────────

    /**
     * Extracts a string claim from the payload of a JWT token.
     *
     * A JWT consists of 3 dot-separated Base64Url-encoded parts:
     * `header.payload.signature`. This method decodes the payload (middle part),
     * parses it as JSON, and returns the value for [claimName].
     *
     * @param token The raw JWT string (may include "Bearer " prefix).
     * @param claimName The name of the claim to extract (e.g., "mhd").
     * @return The claim value as a string, or an empty string on any failure.
     */
    private fun extractJwtClaim(token: String, claimName: String): String {
        if (token.isEmpty()) return ""
        return try {
            // A "Bearer " prefix lands in the first part, so the payload part is unaffected.
            val parts = token.split(".")
            if (parts.size != JWT_PART_COUNT) return ""

            val payloadJson = String(
                Base64.decode(parts[1], Base64.URL_SAFE),
                Charsets.UTF_8,
            )
            // optString converts non-string values to text and returns an empty string when the
            // claim is absent.
            JSONObject(payloadJson).optString(claimName, "")
        } catch (e: Exception) {
            Log.d(TAG, "Failed to parse JWT claim '$claimName'", e)
            ""
        }
    }
}
