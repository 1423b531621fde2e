/*
 * Computes pixel margins and padding for the ad overlay's child views and writes them into their
 * ConstraintLayout params. apply() picks a LayoutForm from the overlay's context, turns the dp
 * constants into one ResolvedLayout, and then copies its fields onto the views step by step. The
 * counter is updated by two steps: first its horizontal constraint, then its bottom margin. The
 * two steps set different fields, so their order does not matter. A view whose layoutParams are
 * not ConstraintLayout.LayoutParams is skipped without error.
 */
package com.alletec.doris.common.ad.ui.overlay

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.alletec.doris.common.ad.ui.AdMarkLinearProgressIndicator
import com.alletec.doris.common.ad.ui.AdOverlayMode
import com.alletec.doris.utils.dpToPx
import com.alletec.doris.utils.isLandscape
import com.alletec.doris.utils.isTv

internal class AdOverlayLayoutController(
    private val overlay: ConstraintLayout,
    private val progressBar: AdMarkLinearProgressIndicator,
    private val counter: View,
    private val learnMore: View,
    private val skip: View,
    private val skipCountdown: View,
    private val overlayMode: AdOverlayMode,
) {
    /**
     * Each call resolves the layout again from the overlay's current context, so calling it again
     * recomputes values for the current orientation.
     */
    fun apply() {
        val layout = resolveLayout()
        applySafeAreaPadding(layout)
        applyProgressBarMargins(layout)
        applyCounterConstraints(layout)
        applyLearnMoreMargins(layout)
        applyBottomControlMargins(layout)
    }

    private fun resolveLayout(): ResolvedLayout {
        // Picks the form from the overlay's own context, not from the context of the child views.
        val form = LayoutForm.of(overlay)
        return form.resolve(overlay.context, overlayMode)
    }

    /**
     * Replaces any padding the overlay already had on every side. It is 0 for both mobile forms
     * because of the ResolvedLayout defaults, and on TV it is 32dp on the sides and 16dp at the
     * top and bottom.
     */
    private fun applySafeAreaPadding(layout: ResolvedLayout) {
        overlay.setPadding(
            layout.safeAreaHorizontalPx,
            layout.safeAreaVerticalPx,
            layout.safeAreaHorizontalPx,
            layout.safeAreaVerticalPx,
        )
    }

    private fun applyProgressBarMargins(layout: ResolvedLayout) {
        progressBar.updateConstraintParams {
            marginStart = layout.barStartMarginPx
            marginEnd = layout.barEndMarginPx
            bottomMargin = layout.barBottomMarginPx
        }
    }

    private fun applyCounterConstraints(layout: ResolvedLayout) {
        counter.updateConstraintParams {
            // CSAI anchors the counter with absolute left constraints, which do not mirror in
            // right-to-left layouts. Other modes use start constraints, which do mirror.
            if (overlayMode == AdOverlayMode.CSAI) {
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                leftMargin = layout.counterHorizontalMarginPx
            } else {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                marginStart = layout.counterHorizontalMarginPx
            }
        }
    }

    private fun applyLearnMoreMargins(layout: ResolvedLayout) {
        learnMore.updateConstraintParams {
            marginEnd = layout.learnMoreEndMarginPx
            topMargin = layout.learnMoreTopMarginPx
        }
    }

    /**
     * Touches the counter a second time but only sets bottomMargin, so the constraint set in
     * applyCounterConstraints is kept.
     */
    private fun applyBottomControlMargins(layout: ResolvedLayout) {
        counter.updateConstraintParams {
            bottomMargin = layout.counterBottomMarginPx
        }
        skip.updateConstraintParams {
            bottomMargin = layout.skipBottomMarginPx
        }
        skipCountdown.updateConstraintParams {
            bottomMargin = layout.skipCountdownBottomMarginPx
        }
    }

    /**
     * Returns with no change when layoutParams is null or of another type. Assigning layoutParams
     * back goes through View.setLayoutParams, which requests a new layout so the new margins take
     * effect.
     */
    private fun View.updateConstraintParams(update: ConstraintLayout.LayoutParams.() -> Unit) {
        val params = layoutParams as? ConstraintLayout.LayoutParams ?: return
        params.update()
        layoutParams = params
    }

    private fun interface LayoutForm {
        fun resolve(context: Context, overlayMode: AdOverlayMode): ResolvedLayout

        companion object {
            fun of(view: View): LayoutForm = when {
                // TV is checked before orientation, so a TV in landscape still gets the Tv form.
                view.context.isTv() -> Tv
                view.context.isLandscape() -> MobileLandscape
                else -> MobilePortrait
            }
        }

        /**
         * All progress bar margins are zero, so the bar spans the full width and sits at the
         * bottom edge.
         */
        data object MobilePortrait : LayoutForm {
            override fun resolve(context: Context, overlayMode: AdOverlayMode): ResolvedLayout {
                val contentEdgeMarginPx = context.dpToPx(CONTENT_EDGE_MARGIN_DP)
                val verticalSpacingPx = context.dpToPx(MOBILE_VERTICAL_SPACING_DP)

                return ResolvedLayout(
                    barStartMarginPx = 0,
                    barEndMarginPx = 0,
                    barBottomMarginPx = 0,
                    counterHorizontalMarginPx = contentEdgeMarginPx,
                    counterBottomMarginPx = verticalSpacingPx,
                    learnMoreTopMarginPx = contentEdgeMarginPx,
                    learnMoreEndMarginPx = contentEdgeMarginPx,
                    skipBottomMarginPx = verticalSpacingPx,
                    skipCountdownBottomMarginPx = verticalSpacingPx,
                )
            }
        }

        data object MobileLandscape : LayoutForm {
            override fun resolve(context: Context, overlayMode: AdOverlayMode): ResolvedLayout {
                val contentEdgeMarginPx = context.dpToPx(CONTENT_EDGE_MARGIN_DP)
                val verticalSpacingPx = context.dpToPx(MOBILE_VERTICAL_SPACING_DP)
                // Sums two conversions of the 10dp spacing, about 20dp, and is used for the
                // counter and skip controls in every overlay mode, not only CSAI.
                val mobileCsaiLandscapeSpacingPx = verticalSpacingPx + context.dpToPx(MOBILE_VERTICAL_SPACING_DP)
                // With CSAI the bar ends 24dp from the edge; with other modes it ends 16dp from
                // the edge, the same as its start margin.
                val barEndMarginPx = if (overlayMode == AdOverlayMode.CSAI) {
                    context.dpToPx(MOBILE_CSAI_LANDSCAPE_BAR_END_MARGIN_DP)
                } else {
                    contentEdgeMarginPx
                }

                return ResolvedLayout(
                    barStartMarginPx = contentEdgeMarginPx,
                    barEndMarginPx = barEndMarginPx,
                    barBottomMarginPx = verticalSpacingPx,
                    counterHorizontalMarginPx = contentEdgeMarginPx,
                    counterBottomMarginPx = mobileCsaiLandscapeSpacingPx,
                    learnMoreTopMarginPx = contentEdgeMarginPx,
                    learnMoreEndMarginPx = contentEdgeMarginPx,
                    skipBottomMarginPx = mobileCsaiLandscapeSpacingPx,
                    skipCountdownBottomMarginPx = mobileCsaiLandscapeSpacingPx,
                )
            }
        }

        /**
         * Every margin is 16dp except the bar's bottom margin, which is 0. This form also sets the
         * safe-area padding.
         */
        data object Tv : LayoutForm {
            override fun resolve(context: Context, overlayMode: AdOverlayMode): ResolvedLayout {
                val contentEdgeMarginPx = context.dpToPx(CONTENT_EDGE_MARGIN_DP)

                return ResolvedLayout(
                    safeAreaHorizontalPx = context.dpToPx(TV_SAFE_AREA_HORIZONTAL_INSET_DP),
                    safeAreaVerticalPx = context.dpToPx(TV_SAFE_AREA_VERTICAL_INSET_DP),
                    barStartMarginPx = contentEdgeMarginPx,
                    barEndMarginPx = contentEdgeMarginPx,
                    barBottomMarginPx = 0,
                    counterHorizontalMarginPx = contentEdgeMarginPx,
                    counterBottomMarginPx = contentEdgeMarginPx,
                    learnMoreTopMarginPx = contentEdgeMarginPx,
                    learnMoreEndMarginPx = contentEdgeMarginPx,
                    skipBottomMarginPx = contentEdgeMarginPx,
                    skipCountdownBottomMarginPx = contentEdgeMarginPx,
                )
            }
        }
    }

    /**
     * All values are in pixels. The safe-area fields default to 0, so only Tv has to set them.
     */
    private data class ResolvedLayout(
        val safeAreaHorizontalPx: Int = 0,
        val safeAreaVerticalPx: Int = 0,
        val barStartMarginPx: Int,
        val barEndMarginPx: Int,
        val barBottomMarginPx: Int,
        val counterHorizontalMarginPx: Int,
        val counterBottomMarginPx: Int,
        val learnMoreTopMarginPx: Int,
        val learnMoreEndMarginPx: Int,
        val skipBottomMarginPx: Int,
        val skipCountdownBottomMarginPx: Int,
    )

    /**
     * These constants are in dp and are converted with dpToPx against the context each time a
     * layout is resolved.
     */
    companion object {
        private const val CONTENT_EDGE_MARGIN_DP = 16
        private const val TV_SAFE_AREA_HORIZONTAL_INSET_DP = 32
        private const val TV_SAFE_AREA_VERTICAL_INSET_DP = 16
        private const val MOBILE_CSAI_LANDSCAPE_BAR_END_MARGIN_DP = 24
        private const val MOBILE_VERTICAL_SPACING_DP = 10
        private const val TV_PROGRESS_BAR_HEIGHT_DP = 4
        private const val MOBILE_PROGRESS_BAR_HEIGHT_DP = 2

        /**
         * Is separate from apply() and only checks isTv, so orientation has no effect: the result
         * is 4dp on TV and 2dp otherwise.
         */
        fun progressBarHeightPx(context: Context): Int {
            return context.dpToPx(
                if (context.isTv()) TV_PROGRESS_BAR_HEIGHT_DP else MOBILE_PROGRESS_BAR_HEIGHT_DP,
            )
        }
    }
}
