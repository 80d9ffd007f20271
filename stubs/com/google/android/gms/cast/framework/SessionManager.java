// Stand-in for the Cast framework's SessionManager (Google Play services): the app's current cast session. A session
// starts when the stand-in device's route is selected (as the route chooser does) and ends when it is unselected or
// endCurrentSession is called; the cast state follows (CONNECTING, CONNECTED, then NOT_CONNECTED).
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {
    private final Context context;
    private final CastContext castContext;
    private final List<SessionManagerListener<CastSession>> listeners = new CopyOnWriteArrayList<>();
    private CastSession currentCastSession;
    private int sessions;

    SessionManager(Context context, CastContext castContext) {
        this.context = context;
        this.castContext = castContext;
    }

    public CastSession getCurrentCastSession() {
        return currentCastSession;
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        listeners.remove(listener);
    }

    /** Ends the session: the device stops the media it plays, and its route is no longer selected. */
    public void endCurrentSession(boolean stopCasting) {
        end();
        MediaRouter.getInstance(context).unselect(
                stopCasting ? MediaRouter.UNSELECT_REASON_STOPPED : MediaRouter.UNSELECT_REASON_DISCONNECTED);
    }

    void start(CastDevice device) {
        if (currentCastSession != null) return;
        castContext.setCastState(CastState.CONNECTING);
        CastSession session = new CastSession(device);
        currentCastSession = session;
        castContext.setCastState(CastState.CONNECTED);
        String sessionId = "session-" + ++sessions;
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionStarted(session, sessionId);
        }
    }

    void end() {
        CastSession session = currentCastSession;
        if (session == null) return;
        currentCastSession = null;
        session.getRemoteMediaClient().stop();
        castContext.setCastState(CastState.NOT_CONNECTED);
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionEnded(session, 0);
        }
    }
}
