package com.valsafen.android.api.player;

import com.valsafen.android.api.ads.Ads;
import com.valsafen.android.api.cast.Cast;
import com.valsafen.android.api.event.EventDispatcher;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.api.source.SourceDescription;

/**
 * The player: what it plays, where it is, and its events.
 */
public interface Player extends EventDispatcher<PlayerEvent> {
    SourceDescription getSource();

    /** The current playback position, in seconds. */
    double getCurrentTime();

    /** The player's ads. */
    Ads getAds();

    /** The player's casting. */
    Cast getCast();
}
