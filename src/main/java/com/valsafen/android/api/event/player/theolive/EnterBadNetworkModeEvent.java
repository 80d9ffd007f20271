package com.valsafen.android.api.event.player.theolive;

/**
 * The player entered the bad-network mode: it plays the lowest qualities.
 */
public interface EnterBadNetworkModeEvent extends TheoLiveEvent<EnterBadNetworkModeEvent> {
}
