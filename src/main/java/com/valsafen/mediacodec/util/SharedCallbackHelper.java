package com.valsafen.mediacodec.util;

/**
 * Tells the player's core that an operation it gave an id (an append, a seek) has finished: error null when done.
 */
public final class SharedCallbackHelper {
    private static final SharedCallbackHelper helper = new SharedCallbackHelper();

    private volatile Listener listener;

    private SharedCallbackHelper() {
    }

    public static SharedCallbackHelper getSharedListenerHelper() {
        return helper;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void callback(int id, String error) {
        Listener current = listener;
        if (current != null) {
            current.callback(id, error);
        }
    }

    /** The core's side: receives each finished operation's id. */
    public interface Listener {
        void callback(int id, String error);
    }
}
