package com.valsafen.android.api.cast;

import com.valsafen.android.api.cast.chromecast.GlobalChromecast;

/**
 * The casting features shared by all players.
 */
public interface GlobalCast {
    GlobalChromecast getChromeCast();
}
