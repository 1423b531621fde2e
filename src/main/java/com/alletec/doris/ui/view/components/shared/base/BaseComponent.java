/*
 * Wraps an optional BaseView so a component can show, hide and fade it, and forwards the view's
 * key events to keyEventOutput. The constructor registers the component as the view's attach and
 * key listener, so the view's callbacks land here. show and hide each cancel the opposite pending
 * work first. Running animators are found through tags on the view under fixed keys. The attach,
 * display-type and video-type hooks are empty for subclasses to override.
 */
package com.alletec.doris.ui.view.components.shared.base;

import android.animation.ObjectAnimator;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.CallSuper;

import com.alletec.doris.entity.VideoType;
import com.alletec.doris.ui.R;
import com.alletec.doris.ui.view.plugin.appearance.BaseComponentProxy;
import com.alletec.doris.ui.view.viewmodels.DorisViewModel;
import com.alletec.doris.ui.view.viewmodels.state.DisplayType;

public abstract class BaseComponent<T extends BaseView> implements
        IBaseComponentInput, BaseView.OnAttachListener, BaseView.KeyEventListener {

    protected IBaseComponentKeyEventOutput keyEventOutput;
    protected final T view;
    /** The one show DelayComponentProxy posts, so any later hide can take it off the view's queue. */
    private final Runnable delayedShow = this::show;

    /**
     * A null view is accepted; the methods that check for it then do nothing.
     */
    public BaseComponent(final T view) {
        this.view = view;
        if (view != null) {
            view.setBaseViewListener(this);
            view.setKeyEventListener(this);
        }
    }

    public void setKeyEventOutput(IBaseComponentKeyEventOutput keyEventOutput) {
        this.keyEventOutput = keyEventOutput;
    }

    @CallSuper
    @Override
    public void show() {
        if (view == null) {
            return;
        }
        // Cancelling the hide animator first stops it from fading the view back out after this
        // show, and resetting alpha to 1 undoes any partial fade it left.
        stopHideAnimation();
        view.setAlpha(1f);
        view.setVisibility(View.VISIBLE);
    }

    @CallSuper
    @Override
    public void hide() {
        if (view == null) {
            return;
        }
        // A delayed or animating show is cancelled first so it cannot make the view visible again
        // after it is set to GONE.
        stopShowAnimation();
        view.setVisibility(View.GONE);
    }

    @CallSuper
    public void stopHideAnimation() {
        if (view != null) {
            // Whoever starts a fade stores its animator in this tag; a missing tag or any other
            // object type is ignored.
            Object animator = view.getTag(R.id.component_hide_animator_tag_key);
            if (animator instanceof ObjectAnimator) {
                ((ObjectAnimator) animator).cancel();
            }
        }
    }

    public Runnable getDelayedShow() {
        return delayedShow;
    }

    @CallSuper
    public void stopShowAnimation() {
        if (view != null) {
            // A show still waiting on its delay is a pending show too.
            view.removeCallbacks(delayedShow);
            Object animator = view.getTag(R.id.component_show_animator_tag_key);
            if (animator instanceof ObjectAnimator) {
                ((ObjectAnimator) animator).cancel();
            }
        }
    }

    @CallSuper
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Without an output the event counts as unhandled and false is returned.
        return keyEventOutput != null && keyEventOutput.dispatchKeyEvent(event);
    }

    public void setAlpha(float alpha) {
        if (view == null) {
            return;
        }
        view.setAlpha(alpha);
    }

    public float getAlpha() {
        return view.getAlpha();
    }

    public T getView() {
        return view;
    }

    public DorisViewModel getViewModel() {
        return view.viewModel;
    }

    @Override
    public void onAttached() {

    }

    @Override
    public void onDetached() {

    }

    public void onDisplayTypeChanged(DisplayType displayType) {

    }

    public void onVideoTypeChanged(VideoType videoType) {

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // A proxy is compared through the component it wraps, so a component equals its own proxy;
        // any other object of a different identity is unequal.
        if (obj instanceof BaseComponentProxy) {
            return ((BaseComponentProxy) obj).getComponent().equals(this);
        }
        return false;
    }
}
