package com.valsafen.android.api.event.player.theolive;

/**
 * A channel's publication is loaded and one of its endpoints plays.
 */
public interface PublicationLoadedEvent extends TheoLiveEvent<PublicationLoadedEvent> {
    String getChannelId();
}
