package com.valsafen.android.core.jsenv;

import android.content.Context;

import com.valsafen.android.core.cache.PersistentStorage;
import com.valsafen.android.core.player.env.SessionStorage;

/**
 * The one holder of what the player's environment shares: the session storage, the network helper, and the app's
 * context with the persistent storage in its files folder, from the first context given.
 */
public final class AppContextHelper {
    public static final AppContextHelper singleTon = new AppContextHelper();

    private final SessionStorage sessionStorage = new SessionStorage();
    private final NetworkHelper networkHelper = new NetworkHelper();
    private Context context;
    private PersistentStorage persistentStorage;

    private AppContextHelper() {
    }

    public static AppContextHelper getSingleTon() {
        return singleTon;
    }

    public SessionStorage getSessionStorage() {
        return sessionStorage;
    }

    public NetworkHelper getNetworkHelper() {
        return networkHelper;
    }

    public synchronized void setContext(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
            persistentStorage = new PersistentStorage(this.context.getFilesDir().getPath());
        }
    }

    public Context getContext() {
        return context;
    }

    public PersistentStorage getPersistentStorage() {
        return persistentStorage;
    }
}
