package com.valsafen.android.api.event.player.theolive;

import com.valsafen.android.api.event.player.PlayerEvent;

/**
 * An event of THEOlive: its channels, endpoints and bad-network mode.
 */
public interface TheoLiveEvent<E extends TheoLiveEvent<E>> extends PlayerEvent<E> {
}
