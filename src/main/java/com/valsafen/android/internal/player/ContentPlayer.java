package com.valsafen.android.internal.player;

import android.view.Surface;
import com.valsafen.android.api.Integration;
import com.valsafen.android.api.error.ValsaFenException;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.api.player.RenderingTarget;
import com.valsafen.android.core.player.BasicContentPlayer;
import com.valsafen.android.internal.event.EventDispatcherWithAll;
import com.valsafen.android.internal.texttracks.TextTrackList;
import com.valsafen.android.internal.videotrack.AudioTrackList;
import com.valsafen.android.internal.videotrack.VideoTrackList;

/**
 * Besides playback, a player dispatches player events, both to listeners of one type and to
 * listeners of all events.
 */
public interface ContentPlayer extends BasicContentPlayer, EventDispatcherWithAll<PlayerEvent<?>> {

    /**
     * The rendering target for playback.
     */
    RenderingTarget getRenderingTarget();

    /**
     * Paired with getRenderingTarget.
     */
    void setRenderingTarget(RenderingTarget renderingTarget);

    /**
     * Gets the audio tracks of the current playback.
     */
    AudioTrackList getAudioTracks();

    /**
     * Gets the video tracks of the current playback.
     */
    VideoTrackList getVideoTracks();

    /**
     * Gets the text tracks (or subtitles) of the current playback.
     */
    TextTrackList getTextTracks();

    /**
     * Sets a custom surface for video playback.
     *
     * @param width The surface width
     * @param height The surface height
     */
    void setCustomSurface(Surface surface, int width, int height);

    void addIntegration(Integration integration);
    void removeIntegration(Integration integration);

    /**
     * Invalidates the player.
     *
     * @param exception the cause of the invalidation.
     */
    void invalidatePlayer(ValsaFenException exception);

    /**
     * Whether the player was invalidated.
     */
    boolean isInvalid();
}
