// Stand-in for the Cast framework's CastContext (Google Play services, which the JVM has not; a device to cast to
// neither). getSharedInstance makes the application's one context and adds the stand-in device (StandInDevice) to the
// MediaRouter; while no session runs the cast state is NOT_CONNECTED when a Cast route is there, else
// NO_DEVICES_AVAILABLE, and the listeners hear each change of it.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastContext {
    static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";
    private static CastContext sharedInstance;

    private final Context context;
    private final SessionManager sessionManager;
    private final List<CastStateListener> castStateListeners = new CopyOnWriteArrayList<>();
    private int castState = CastState.NOT_CONNECTED;
    private int heard;

    private CastContext(Context context) {
        this.context = context;
        sessionManager = new SessionManager(context, this);
        MediaRouter router = MediaRouter.getInstance(context);
        router.addProvider(new StandInDevice(context, sessionManager));
        heard = getCastState();
        router.addCallback(getMergedSelector(), new MediaRouter.Callback() {
            @Override
            public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
                setCastState(castState);
            }

            @Override
            public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
                setCastState(castState);
            }
        });
    }

    public static CastContext getSharedInstance(Context context) {
        if (sharedInstance == null || sharedInstance.context != context.getApplicationContext()) {
            sharedInstance = new CastContext(context.getApplicationContext());
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /** The routes of Cast devices. */
    public MediaRouteSelector getMergedSelector() {
        return new MediaRouteSelector.Builder().addControlCategory(CATEGORY_CAST).build();
    }

    public int getCastState() {
        boolean devices = MediaRouter.getInstance(context).isRouteAvailable(getMergedSelector(), 0);
        return castState == CastState.NOT_CONNECTED && !devices ? CastState.NO_DEVICES_AVAILABLE : castState;
    }

    public void addCastStateListener(CastStateListener listener) {
        castStateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    void setCastState(int castState) {
        this.castState = castState;
        int state = getCastState();
        if (state == heard) return;
        heard = state;
        for (CastStateListener listener : castStateListeners) {
            listener.onCastStateChanged(heard);
        }
    }
}
