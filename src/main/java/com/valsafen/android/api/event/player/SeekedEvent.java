package com.valsafen.android.api.event.player;

/**
 * A seek ended.
 */
public interface SeekedEvent extends PlayerEvent<SeekedEvent> {
}
