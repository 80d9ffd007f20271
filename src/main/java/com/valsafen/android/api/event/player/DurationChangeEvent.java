package com.valsafen.android.api.event.player;

/**
 * The duration of the media changed.
 */
public interface DurationChangeEvent extends PlayerEvent<DurationChangeEvent> {
}
