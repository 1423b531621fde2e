package com.alletec.doris.entity;

import android.net.Uri;

import androidx.annotation.Nullable;

/** Client-side IMA ads of a source: the pre-roll ad tag. */
public class ImaCsaiProperties {
    @Nullable public final Uri preRollAdTagUri;

    public ImaCsaiProperties(@Nullable Uri preRollAdTagUri) {
        this.preRollAdTagUri = preRollAdTagUri;
    }
}
