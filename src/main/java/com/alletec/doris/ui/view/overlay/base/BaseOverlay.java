/*
 * Base for overlay panels laid over the screen. The constructor caches the landscape screen height
 * and width for subclasses and starts the view hidden. Subclasses supply their type, their content
 * views, and show and hide transitions that each take a callback to run when the transition
 * finishes.
 */
package com.alletec.doris.ui.view.overlay.base;

import android.content.Context;
import android.widget.FrameLayout;

import com.alletec.doris.utils.ScreenUtils;

import java.util.List;

public abstract class BaseOverlay extends FrameLayout {

    public enum Type {
        SIDE,
        BOTTOM,
        EXPANDED,
        FULL,
    }

    public interface OnCloseListener {
        void onClose();
    }

    protected static final int DURATION_MS = 300;

    protected Context context;
    protected int screenHeight;
    protected int screenWidth;
    protected OnCloseListener onCloseListener;

    public BaseOverlay(Context context) {
        super(context);
        this.context = context;
        this.screenHeight = ScreenUtils.getLandscapeScreenHeight(context);
        this.screenWidth = ScreenUtils.getLandscapeScreenWidth(context);
        // An overlay stays invisible from construction until a subclass makes it visible.
        setVisibility(GONE);
    }

    public abstract Type getType();
    public abstract List<IOverlayContentView> getContentViews();
    public abstract void show(Runnable onShown);

    public abstract void hide(Runnable onHidden);

    public boolean shouldDismissOnRotation() {
        return true;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    /**
     * Skips any transition: the view goes GONE and onHidden runs at once on the calling thread, so
     * onHidden must not be null.
     */
    public void hideImmediately(Runnable onHidden) {
        setVisibility(GONE);
        onHidden.run();
    }
}
