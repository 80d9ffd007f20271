package com.valsafen.android.api.event.player.theolive;

/**
 * A channel is offline: nothing plays.
 */
public interface PublicationOfflineEvent extends TheoLiveEvent<PublicationOfflineEvent> {
    String getChannelId();
}
