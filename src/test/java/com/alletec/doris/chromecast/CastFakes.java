/*
 * Creates Cast framework objects (a session, a remote media client and a device) with
 * sun.misc.Unsafe.allocateInstance, so none of their constructors run. Session stores each sent
 * message as "namespace message" and remembers the namespace that callbacks were last registered
 * for. Client returns its media status, media info, player state and live flag from fields that
 * create fills in. Because allocateInstance also skips field initializers, each create method
 * assigns every field it relies on.
 */
package com.alletec.doris.chromecast;

import android.content.Context;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The receiver's side of a cast session, which needs a cast device: made without running the cast
 * framework's constructors (they bind to Play Services), they keep what the app's code hands them.
 */
final class CastFakes {
    /**
     * Holds only static factories and nested types, so it is never instantiated.
     */
    private CastFakes() {}

    /** A connected session that records the messages sent to the receiver. */
    static final class Session extends CastSession {
        /**
         * No initializer is given here because allocation skips it. create assigns an empty list
         * instead.
         */
        List<String> sent;
        String listenedNamespace;

        /**
         * Exists only to satisfy the superclass. It is private and not called anywhere here.
         */
        private Session(Context context) {
            super(context, null, null, null, null, null);
        }

        static Session create() {
            Session session = allocate(Session.class);
            session.sent = new ArrayList<>();
            return session;
        }

        @Override
        public PendingResult<Status> sendMessage(String namespace, String message) {
            sent.add(namespace + " " + message);
            return null;
        }

        @Override
        public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) {
            listenedNamespace = namespace;
        }

        @Override
        public void removeMessageReceivedCallbacks(String namespace) {
            // Clears the namespace only when it matches the one being listened to, so removing
            // some other namespace leaves it set.
            if (namespace.equals(listenedNamespace)) listenedNamespace = null;
        }
    }

    /** The receiver's media client, reporting the given media and player state. */
    static final class Client extends RemoteMediaClient {
        MediaStatus status;
        int playerState;
        boolean live;

        private Client() {
            super(null);
        }

        static Client create(MediaInfo mediaInfo, int playerState, boolean live) {
            Client client = allocate(Client.class);
            // The status is built from the given media info and player state. The remaining
            // constructor arguments are fixed.
            client.status = new MediaStatus(mediaInfo, 1L, 1, 1.0, playerState, 0, 0L, 0L, 1.0, false, null, 0, 0,
                    null, 0, null, false, null, null, null, null);
            client.playerState = playerState;
            client.live = live;
            return client;
        }

        @Override
        public MediaStatus getMediaStatus() {
            return status;
        }

        @Override
        public MediaInfo getMediaInfo() {
            // Read from the status, so it returns whatever media info create was given.
            return status.getMediaInfo();
        }

        @Override
        public int getPlayerState() {
            return playerState;
        }

        @Override
        public boolean isLiveStream() {
            return live;
        }
    }

    /** The receiver's device; the app's code only passes it on. */
    static CastDevice device() {
        return allocate(CastDevice.class);
    }

    /**
     * Reads Unsafe's theUnsafe field through reflection and calls allocateInstance by name. Any
     * reflective failure becomes an AssertionError, so the test fails at once.
     */
    private static <T> T allocate(Class<T> type) {
        try {
            Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            field.setAccessible(true);
            Object unsafe = field.get(null);
            return type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
