package com.alletec.doris.service;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import androidx.annotation.Nullable;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Picture-in-picture for the player's activity: whether it is allowed now, entering it, and
 * telling listeners (the UI) when the activity enters or leaves it.
 */
public class PictureInPictureService {

    public interface EventListener {
        void onPictureInPictureModeChanged(boolean inPictureInPictureMode);
    }

    @Nullable private final Activity activity;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean enabled = true;
    private boolean inPictureInPictureMode;

    public PictureInPictureService(Context context) {
        activity = findActivity(context);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isInPictureInPictureMode() {
        return inPictureInPictureMode;
    }

    public void addEventListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeEventListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Enters picture-in-picture when it is enabled and the activity supports it; says whether it did. */
    public boolean enterPictureInPicture() {
        if (!enabled || activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        try {
            return activity.enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
        } catch (IllegalStateException e) {
            // The activity does not declare picture-in-picture support.
            return false;
        }
    }

    /** The host activity reports the change here; listeners hear of it only when the mode changes. */
    public void onPictureInPictureModeChanged(boolean inPictureInPictureMode) {
        if (this.inPictureInPictureMode == inPictureInPictureMode) {
            return;
        }
        this.inPictureInPictureMode = inPictureInPictureMode;
        for (EventListener listener : listeners) {
            listener.onPictureInPictureModeChanged(inPictureInPictureMode);
        }
    }

    @Nullable
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
