/*
 * Extends the basic player contract with a string- and number-based surface. It adds JSON source
 * setup, numeric ready state, preload as text, epoch-millisecond program time, and
 * Callback<String> versions of destroy, reset and setSource. It also exposes track lists per type,
 * plus ABR, metrics and latency objects as bridge classes. A listener set with setEventsListener
 * receives playback events. initJs takes the configuration, root container, HTTP client and media
 * controller factory.
 */
package com.valsafen.android.core.player;

import com.valsafen.android.core.jsenv.http.HttpClientBridge;
import com.valsafen.android.core.player.abr.AbrControllerBridge;
import com.valsafen.android.core.player.configuration.PlayerConfiguration;
import com.valsafen.android.core.player.latency.LatencyManagerBridge;
import com.valsafen.android.core.player.metrics.MetricsBridge;
import com.valsafen.android.core.player.track.MediaPlayerContainer;
import com.valsafen.android.core.player.track.MediaTrackListBridge;
import com.valsafen.android.core.player.track.texttrack.TextTrackListBridge;
import com.valsafen.mediacodec.bridge.MediaControllerFactory;

public interface CoreContentPlayer extends BasicContentPlayer {

    /**
     * Event callbacks named like HTML media element events; many carry the current time or the new
     * value as arguments.
     */
    interface EventsListener {

        void onLoadStart();

        void onMediaEncrypted(String initDataType, String initData);

        void onReadyStateChange(double currentTime, int readyState);

        void onSourceChange();

        void onContentProtectionSuccess();

        /**
         * Reports a content protection failure with its full context as separate arguments,
         * including the retries count.
         */
        void onContentProtectionError(
            int errorTypeId,
            String systemId,
            String filterType,
            int statusCode,
            String content,
            String data,
            int retries
        );

        void onError(int errorCode, String errorMessage);

        void onLoadedMetadata();

        void onLoadedData();

        void onCanPlay();

        void onCanPlayThrough();

        void onProgress();

        void onDurationChange(double duration);

        void onResize(int width, int height);

        void onTimeUpdate(double currentTime);

        void onPlaying();

        void onWaiting();

        void onEnded();

        void onSeeking(double currentTime);

        void onSeeked(double currentTime);

        void onVolumeChange(double volume, boolean muted);

        void onRateChange(double playbackRate);

        /**
         * Reports a missing segment with the current time, the new quality id and a byte size for
         * the gap.
         */
        void onSegmentNotFound(double currentTime, String newQualityId, int fillGapByteSize);

        void onPlay();

        void onPause();

        void onNoSupportedRepresentationFound();

    }

    void initJs(
        final PlayerConfiguration playerConfiguration,
        final MediaPlayerContainer rootContainer,
        HttpClientBridge httpClientBridge,
        MediaControllerFactory mediaControllerFactory
    );

    /**
     * Overloads the inherited ResultCallback<Void> destroy, reset and setSource with
     * Callback<String> versions.
     */
    void destroy(Callback<String> callback);

    void reset(Callback<String> callback);

    /**
     * Source and config arrive as JSON strings here, unlike the typed SourceDescription and
     * ValsaFenConfig of the inherited setSource.
     */
    void setSource(String sourceDescriptionJSON, String configJSON, Callback<String> callback);

    /**
     * Ready state as a plain int, alongside the ReadyState returned by getReadyState.
     */
    int getReadyStateNum();

    void setEventsListener(EventsListener listener);

    /**
     * Preload as text, beside the PreloadType getter and setter.
     */
    void setPreloadString(String preloadString);

    String getPreloadString();

    MediaTrackListBridge getVideoTrackListBridge();

    MediaTrackListBridge getAudioTrackListBridge();

    TextTrackListBridge getTextTrackListBridge();

    AbrControllerBridge getAbrControllerBridge();

    MetricsBridge getMetricsBridge();

    LatencyManagerBridge getLatencyManagerBridge();

    /**
     * These return the same-package TimeRanges type, not the api TimeRanges that getBuffered,
     * getPlayed and getSeekable return.
     */
    TimeRanges getBufferedBridge();

    TimeRanges getPlayedBridge();

    TimeRanges getSeekableBridge();

    /**
     * A boxed Long, so by its type the result may be null. The setter takes a primitive long in
     * milliseconds since the epoch.
     */
    Long getCurrentProgramDateTimeEpoch();

    void setCurrentProgramDateTimeEpoch(long epochTimeMillis);
}
