package com.valsafen.android.api.event.player;

/**
 * Playback was asked to start or resume.
 */
public interface PlayEvent extends PlayerEvent<PlayEvent> {
}
