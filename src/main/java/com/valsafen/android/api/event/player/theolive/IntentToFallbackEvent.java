package com.valsafen.android.api.event.player.theolive;

/**
 * The channel's own endpoints failed: its fallback stream plays.
 */
public interface IntentToFallbackEvent extends TheoLiveEvent<IntentToFallbackEvent> {
}
