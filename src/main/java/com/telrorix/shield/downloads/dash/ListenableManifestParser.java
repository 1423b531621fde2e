package com.telrorix.shield.downloads.dash;

import android.net.Uri;

import androidx.media3.exoplayer.upstream.ParsingLoadable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses with the parser it wraps and hands each parsed manifest to its listener before returning it.
 */
public class ListenableManifestParser<T> implements ParsingLoadable.Parser<T> {

    public interface Listener<T> {
        void onManifestParsed(T manifest);
    }

    private final ParsingLoadable.Parser<T> parser;
    private final Listener<T> listener;

    public ListenableManifestParser(ParsingLoadable.Parser<T> parser, Listener<T> listener) {
        this.parser = parser;
        this.listener = listener;
    }

    @Override
    public T parse(Uri uri, InputStream inputStream) throws IOException {
        T manifest = parser.parse(uri, inputStream);
        listener.onManifestParsed(manifest);
        return manifest;
    }
}
