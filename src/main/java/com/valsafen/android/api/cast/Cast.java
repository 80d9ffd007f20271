package com.valsafen.android.api.cast;

import com.valsafen.android.api.cast.chromecast.Chromecast;

/**
 * The player's casting: its Chromecast API, and whether it is casting.
 */
public interface Cast {
    /**
     * This player's Chromecast; the session shared by all players goes through GlobalChromecast.
     */
    Chromecast getChromecast();

    boolean isCasting();
}
