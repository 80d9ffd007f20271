package com.valsafen.android.core.player.track;

/**
 * The view the player's core renders into: its size.
 */
public interface MediaPlayerContainer {
    int getWidth();

    int getHeight();
}
