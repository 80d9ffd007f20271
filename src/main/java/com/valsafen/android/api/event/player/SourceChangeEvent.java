package com.valsafen.android.api.event.player;

/**
 * The player's source changed.
 */
public interface SourceChangeEvent extends PlayerEvent<SourceChangeEvent> {
}
