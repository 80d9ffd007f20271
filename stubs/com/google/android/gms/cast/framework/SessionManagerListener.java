// Stand-in for the Cast framework's SessionManagerListener (Google Play services): told when a session starts and ends.
package com.google.android.gms.cast.framework;

public interface SessionManagerListener<T> {
    void onSessionStarted(T session, String sessionId);

    void onSessionEnded(T session, int error);
}
