package com.valsafen.android.core.jsenv;

import com.valsafen.android.core.player.env.SessionStorage;

/**
 * The one holder of what the player's environment shares: the session storage and the network helper.
 */
public final class AppContextHelper {
    public static final AppContextHelper singleTon = new AppContextHelper();

    private final SessionStorage sessionStorage = new SessionStorage();
    private final NetworkHelper networkHelper = new NetworkHelper();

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
}
