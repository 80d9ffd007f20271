package com.valsafen.android.api.event.player.theolive;

/**
 * A channel's publication starts loading.
 */
public interface PublicationLoadStartEvent extends TheoLiveEvent<PublicationLoadStartEvent> {
    String getChannelId();
}
