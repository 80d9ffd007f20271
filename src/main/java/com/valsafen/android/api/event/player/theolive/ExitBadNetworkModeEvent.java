package com.valsafen.android.api.event.player.theolive;

/**
 * The player left the bad-network mode.
 */
public interface ExitBadNetworkModeEvent extends TheoLiveEvent<ExitBadNetworkModeEvent> {
}
