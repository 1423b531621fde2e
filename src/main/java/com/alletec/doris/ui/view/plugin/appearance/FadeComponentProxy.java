/*
 * Fades a component's view from its current alpha to fully opaque or fully transparent, tied to
 * the component's own show and hide. A fade-in calls component.show when the animation starts, and
 * a fade-out calls component.hide only when it ends. Any running show or hide animator is stopped
 * first. The new animator is stored on the view under a show or hide tag key.
 */
package com.alletec.doris.ui.view.plugin.appearance;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.alletec.doris.ui.R;
import com.alletec.doris.ui.view.components.shared.base.BaseComponent;
import com.alletec.doris.ui.view.components.shared.base.BaseView;

public class FadeComponentProxy extends BaseComponentProxy {

    public static final long FADE_DURATION_MS = 150;

    private final long duration;

    public static FadeComponentProxy of(BaseComponent<?> component) {
        return new FadeComponentProxy(component, FADE_DURATION_MS);
    }

    public static FadeComponentProxy of(BaseComponent<?> component, long duration) {
        return new FadeComponentProxy(component, duration);
    }

    public FadeComponentProxy(BaseComponent<?> component, long duration) {
        super(component);
        this.duration = duration;
    }

    public void show() {
        if (component.getView() == null) return;
        startAnimation(true);
    }

    public void hide() {
        if (component.getView() == null) return;
        startAnimation(false);
    }

    private void startAnimation(boolean isShow) {
        component.stopHideAnimation();
        component.stopShowAnimation();
        BaseView view = component.getView();
        float targetAlpha = isShow ? 1f : 0f;
        // Starting from the current alpha rather than from 0 or 1 lets an interrupted fade
        // continue smoothly: a fade-out stopped at 0.4 that turns into a fade-in runs from 0.4 to
        // 1 without a jump.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), targetAlpha)
                .setDuration(duration);

        view.setTag(isShow ? R.id.component_show_animator_tag_key : R.id.component_hide_animator_tag_key, animator);

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Showing on start makes the view visible before its alpha rises; hiding on end
                // keeps it visible until the alpha reaches 0.
                if (isShow) {
                    component.show();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!isShow) {
                    component.hide();
                }
                animator.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Listeners are removed here so that a fade replaced by a newer one cannot later
                // run this fade's show or hide step.
                animator.removeAllListeners();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        animator.start();
    }
}
