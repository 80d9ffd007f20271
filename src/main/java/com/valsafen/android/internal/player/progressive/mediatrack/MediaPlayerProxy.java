/*
 * Exposes reading the selected track for a type and selecting a track by index.
 */
package com.valsafen.android.internal.player.progressive.mediatrack;

public interface MediaPlayerProxy {

    int getSelectedTrack(int trackType);

    void selectTrack(int index);
}
