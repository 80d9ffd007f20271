/*
 * Wraps a script-side core player, reached through CoreContentPlayerBridge, so it can serve as
 * this SDK's content player. The constructor starts the bridge with a configuration, a network
 * client and a media controller factory, then wraps the bridge's sub-bridges for tracks, metrics,
 * ABR, HESP and latency. Most getters and setters forward to the bridge, converting types on the
 * way: preload strings to enums, epoch milliseconds to Date, core ranges to TimeRangeList. The
 * bridge reports back through the EventsListener callbacks, which turn each one into a timestamped
 * event and dispatch it. Reset and destroy wait for the bridge's asynchronous answer before
 * running the superclass step. The fields source and error are kept on the Java side and shared by
 * these paths.
 */
package com.valsafen.android.internal.contentplayer;

import android.view.Surface;

import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.abr.Abr;
import com.valsafen.android.api.error.ContentProtectionException;
import com.valsafen.android.api.error.ErrorCode;
import com.valsafen.android.api.error.ValsaFenException;
import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.hesp.HespApi;
import com.valsafen.android.api.latency.LatencyManager;
import com.valsafen.android.api.metrics.Metrics;
import com.valsafen.android.api.player.AspectRatio;
import com.valsafen.android.api.player.PreloadType;
import com.valsafen.android.api.player.ReadyState;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.timerange.TimeRanges;
import com.valsafen.android.core.jsenv.http.HttpClientBridge;
import com.valsafen.android.core.player.Callback;
import com.valsafen.android.core.player.CoreContentPlayer;
import com.valsafen.android.core.player.configuration.PlayerConfiguration;
import com.valsafen.android.core.player.track.MediaPlayerContainer;
import com.valsafen.android.core.sbggen.player.CoreContentPlayerBridge;
import com.valsafen.android.internal.abr.AbrImpl;
import com.valsafen.android.internal.aspectratio.SurfaceRenderer;
import com.valsafen.android.internal.cue2.TextTrackListAdapter;
import com.valsafen.android.internal.lifecycle.LifeCycleRegistry;
import com.valsafen.android.internal.metrics.MetricsBridgeAdapter;
import com.valsafen.android.internal.network.InterceptableNetwork;
import com.valsafen.android.internal.timerange.TimeRangeList;
import com.valsafen.android.internal.tracks.AudioTrackListController;
import com.valsafen.android.internal.tracks.VideoTrackListController;
import com.valsafen.android.internal.util.ResultCallback;
import com.valsafen.android.internal.util.gson.ValsaFenSerializer;
import com.valsafen.android.internal.event.BufferingStartEvent;
import com.valsafen.android.internal.event.CanPlayEvent;
import com.valsafen.android.internal.event.CanPlayThroughEvent;
import com.valsafen.android.internal.event.ContentProtectionErrorEvent;
import com.valsafen.android.internal.event.ContentProtectionSuccessEvent;
import com.valsafen.android.internal.event.DurationChangeEventImpl;
import com.valsafen.android.internal.event.EndedEventImpl;
import com.valsafen.android.internal.event.ErrorEventImpl;
import com.valsafen.android.internal.event.LoadStartEvent;
import com.valsafen.android.internal.event.LoadedDataEvent;
import com.valsafen.android.internal.event.LoadedMetadataEvent;
import com.valsafen.android.internal.event.MediaEncryptedEvent;
import com.valsafen.android.internal.event.NoSupportedRepresentationFoundEvent;
import com.valsafen.android.internal.event.PauseEvent;
import com.valsafen.android.internal.event.PlayEventImpl;
import com.valsafen.android.internal.event.PlaybackRateChangeEvent;
import com.valsafen.android.internal.event.PlayingEventImpl;
import com.valsafen.android.internal.event.ProgressEvent;
import com.valsafen.android.internal.event.ReadyStateChangeEvent;
import com.valsafen.android.internal.event.ResizeEvent;
import com.valsafen.android.internal.event.SeekedEventImpl;
import com.valsafen.android.internal.event.SeekingEvent;
import com.valsafen.android.internal.event.SegmentNotFoundEvent;
import com.valsafen.android.internal.event.SourceChangeEventImpl;
import com.valsafen.android.internal.event.TimeUpdateEventImpl;
import com.valsafen.android.internal.event.VolumeChangeEvent;
import com.valsafen.mediacodec.bridge.MediaControllerFactory;

import java.util.Date;

/**
 * The instance is passed to the bridge twice in the constructor: once to initJs and once as its
 * events listener. From then on the bridge's calls land in the on* methods below.
 */
public class ContentPlayerImpl extends AbstractContentPlayer implements MediaPlayerContainer, CoreContentPlayer.EventsListener {
    // JS bridges
    private final CoreContentPlayer coreContentPlayerBridge = new CoreContentPlayerBridge();
    /**
     * Built around the interceptable network passed to the constructor, then handed to initJs
     * together with the player configuration.
     */
    private final HttpClientBridge httpClientBridge;
    /**
     * Built with the lifecycle registry, then handed to initJs alongside the HTTP bridge.
     */
    private final MediaControllerFactory mediaControllerFactory;
    // sub components
    private final TextTrackListAdapter textTrackListAdapter;
    /**
     * This controller and the audio one pair a bridge track list with the matching list inherited
     * from AbstractContentPlayer.
     */
    private final VideoTrackListController videoTrackListController;
    private final AudioTrackListController audioTrackListController;
    private final HespApi hespApi;
    private final Metrics metrics;
    private final Abr abr;
    private final LatencyManager latencyManager;

    /**
     * Provides the width, height, surface and aspect ratio handling. onResize also writes to it,
     * and reset clears its surface.
     */
    private final SurfaceRenderer viewsHolder;

    /**
     * Stored on the Java side in setSource, before the bridge answers. getSource and
     * onSourceChange read this value rather than asking the bridge.
     */
    private SourceDescription source;
    /**
     * Holds the message from the most recent onError and is set back to null by reset. Null means
     * no error has been reported since construction or the last reset.
     */
    private String error = null;

    /**
     * The sub-bridges are fetched only after initJs and setEventsListener have run on the core
     * bridge.
     */
    public ContentPlayerImpl(ValsaFenConfig configuration, InterceptableNetwork interceptableNetwork, SurfaceRenderer viewsHolder, LifeCycleRegistry lifeCycleRegistry) {
        this.httpClientBridge = new HttpClientBridge(interceptableNetwork);
        // Only the live offset and the network configuration go into the player configuration
        // here. The full ValsaFenConfig is serialized again for each source in setSource.
        PlayerConfiguration playerConfiguration = new PlayerConfiguration(configuration.getLiveOffset(), configuration.getNetworkConfiguration());

        this.mediaControllerFactory = new MediaControllerFactory(lifeCycleRegistry);
        this.coreContentPlayerBridge.initJs(playerConfiguration, this, httpClientBridge, mediaControllerFactory);
        this.coreContentPlayerBridge.setEventsListener(this);

        this.textTrackListAdapter = new TextTrackListAdapter(this.coreContentPlayerBridge.getTextTrackListBridge(), getTextTracks());
        this.videoTrackListController = new VideoTrackListController(this.coreContentPlayerBridge.getVideoTrackListBridge(), getVideoTracks());
        this.audioTrackListController = new AudioTrackListController(this.coreContentPlayerBridge.getAudioTrackListBridge(), getAudioTracks());
        this.hespApi = this.coreContentPlayerBridge.getHespApi();
        this.metrics = new MetricsBridgeAdapter(this.coreContentPlayerBridge.getMetricsBridge());
        this.abr = new AbrImpl(this.coreContentPlayerBridge.getAbrControllerBridge());
        this.latencyManager = this.coreContentPlayerBridge.getLatencyManagerBridge();

        this.viewsHolder = viewsHolder;
    }

    @Override
    public int getWidth() {
        return viewsHolder.getWidth();
    }

    @Override
    public int getHeight() {
        return viewsHolder.getHeight();
    }

    @Override
    public void setAspectRatio(AspectRatio ratio) {
        viewsHolder.setAspectRatio(ratio);
    }

    @Override
    public void setPreload(PreloadType preload) {
        // The preload value crosses the bridge as the string from getType, not as the enum itself.
        coreContentPlayerBridge.setPreloadString(preload.getType());
    }

    @Override
    public PreloadType getPreload() {
        // The bridge string is upper-cased and resolved with valueOf. Any string that names no
        // PreloadType constant after upper-casing makes valueOf throw IllegalArgumentException.
        return PreloadType.valueOf(coreContentPlayerBridge.getPreloadString().toUpperCase());
    }

    @Override
    public void setSource(SourceDescription source, ValsaFenConfig configuration, ResultCallback<Void> callback) {
        // The source is stored before the bridge call. getSource therefore returns the new source
        // while loading is still pending, and also if loading fails.
        this.source = source;
        // The source and the configuration both cross the bridge as JSON strings produced by
        // ValsaFenSerializer.
        coreContentPlayerBridge.setSource(
                ValsaFenSerializer.toJson(source),
                ValsaFenSerializer.toJson(configuration),
                new Callback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (callback != null)
                            callback.onResult(null);
                    }

                    @Override
                    public void onError(ErrorCode error, String errorMessage) {
                        // The error code and message are not passed on. The caller gets the same
                        // null result as on success, and a null callback is simply skipped.
                        if (callback != null)
                            callback.onResult(null);
                    }
                }
        );
    }

    @Override
    public SourceDescription getSource() {
        return source;
    }

    @Override
    public void play() {
        coreContentPlayerBridge.play();
    }

    @Override
    public void pause() {
        coreContentPlayerBridge.pause();
    }

    @Override
    public void setCurrentTime(double currentTime) {
        coreContentPlayerBridge.setCurrentTime(currentTime);
    }

    @Override
    public double getCurrentTime() {
        return coreContentPlayerBridge.getCurrentTime();
    }

    @Override
    public void setCurrentProgramDateTime(Date programDateTime) {
        // Sent as epoch milliseconds from Date.getTime, so a null Date throws NullPointerException
        // here.
        coreContentPlayerBridge.setCurrentProgramDateTimeEpoch(programDateTime.getTime());
    }

    @Override
    public Date getCurrentProgramDateTime() {
        // The bridge answers with a boxed Long that may be null. A null value maps to a null Date
        // instead of being unboxed.
        Long currentProgramDateTimeEpoch = coreContentPlayerBridge.getCurrentProgramDateTimeEpoch();
        return currentProgramDateTimeEpoch != null ? new Date(currentProgramDateTimeEpoch) : null;
    }

    @Override
    public double getDuration() {
        return coreContentPlayerBridge.getDuration();
    }

    @Override
    public void setPlaybackRate(double playbackRate) {
        coreContentPlayerBridge.setPlaybackRate(playbackRate);
    }

    @Override
    public double getPlaybackRate() {
        return coreContentPlayerBridge.getPlaybackRate();
    }

    @Override
    public void setVolume(double volume) {
        coreContentPlayerBridge.setVolume(volume);
    }

    @Override
    public double getVolume() {
        return coreContentPlayerBridge.getVolume();
    }

    @Override
    public void setMuted(boolean muted) {
        coreContentPlayerBridge.setMuted(muted);
    }

    @Override
    public boolean isMuted() {
        return coreContentPlayerBridge.isMuted();
    }

    @Override
    public boolean isSeeking() {
        return coreContentPlayerBridge.isSeeking();
    }

    @Override
    public boolean isPaused() {
        return coreContentPlayerBridge.isPaused();
    }

    @Override
    public boolean isEnded() {
        return coreContentPlayerBridge.isEnded();
    }

    @Override
    public ReadyState getReadyState() {
        // The bridge exposes the ready state as a number, which ReadyState.from converts to the
        // enum.
        return ReadyState.from(coreContentPlayerBridge.getReadyStateNum());
    }

    @Override
    public TimeRanges getBuffered() {
        // The bridge's current buffered ranges are converted on each call. The played and seekable
        // getters follow the same pattern.
        return TimeRangeList.fromCoreTimeRanges(coreContentPlayerBridge.getBufferedBridge());
    }

    @Override
    public TimeRanges getPlayed() {
        return TimeRangeList.fromCoreTimeRanges(coreContentPlayerBridge.getPlayedBridge());
    }

    @Override
    public TimeRanges getSeekable() {
        return TimeRangeList.fromCoreTimeRanges(coreContentPlayerBridge.getSeekableBridge());
    }

    @Override
    public int getVideoWidth() {
        return coreContentPlayerBridge.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return coreContentPlayerBridge.getVideoHeight();
    }

    @Override
    public Abr getAbr() {
        return abr;
    }

    @Override
    public Metrics getMetrics() {
        return metrics;
    }

    @Override
    public LatencyManager getLatencyManager() {
        return latencyManager;
    }

    @Override
    public HespApi getHespApi() {
        return hespApi;
    }

    @Override
    public Surface getSurface() {
        // The surface is read from the view holder, while setSurface below writes to the bridge.
        // This class does not link the two.
        return viewsHolder.getSurface();
    }

    @Override
    public void setSurface(Surface surface) {
        coreContentPlayerBridge.setSurface(surface);
    }

    @Override
    public String getError() {
        return error;
    }

    @Override
    public void reset(ResultCallback<Void> callback) {
        // The error is cleared before the asynchronous bridge reset starts. getError returns null
        // from this point on, unless onError fires again.
        this.error = null;
        // Both outcomes clear the view holder's surface and then continue to the superclass reset
        // with the caller's callback. A failed bridge reset still resets the Java side.
        coreContentPlayerBridge.reset(new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                viewsHolder.clearSurface();
                superReset(callback);
            }

            @Override
            public void onError(ErrorCode error, String errorMessage) {
                viewsHolder.clearSurface();
                superReset(callback);
            }
        });
    }

    @Override
    public void destroy(ResultCallback<Void> callback) {
        // The bridge is destroyed first, and the superclass destroy runs on success or on error
        // alike. Unlike reset, the surface is not cleared here.
        coreContentPlayerBridge.destroy(new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                superDestroy(callback);
            }

            @Override
            public void onError(ErrorCode error, String errorMessage) {
                superDestroy(callback);
            }
        });
    }

    @Override
    public void onCanPlay() {
        // Like most handlers below, this one stamps the event with the current wall-clock Date and
        // a current time read from the bridge at dispatch.
        this.dispatchEvent(new CanPlayEvent(PlayerEventTypes.CANPLAY, new Date(), this.getCurrentTime()));
    }

    @Override
    public void onCanPlayThrough() {
        this.dispatchEvent(new CanPlayThroughEvent(PlayerEventTypes.CANPLAYTHROUGH, new Date(), this.getCurrentTime()));
    }

    @Override
    public void onContentProtectionError(int code, String message, String sessionId, int errorCode, String systemErrorMessage, String responseBody, int statusCode) {
        // The numeric code is mapped through ErrorCode.fromId. The separate errorCode, system
        // message, response body and status code are passed into the exception unchanged.
        this.dispatchEvent(new ContentProtectionErrorEvent(PlayerEventTypes.CONTENTPROTECTIONERROR,
                new Date(),
                new ContentProtectionException(ErrorCode.fromId(code), message, sessionId, errorCode, systemErrorMessage, responseBody, statusCode)));
    }

    @Override
    public void onContentProtectionSuccess() {
        // The success event carries an empty string as its payload.
        this.dispatchEvent(new ContentProtectionSuccessEvent(PlayerEventTypes.CONTENTPROTECTIONSUCCESS, new Date(), ""));
    }

    @Override
    public void onDurationChange(double duration) {
        this.dispatchEvent(new DurationChangeEventImpl(PlayerEventTypes.DURATIONCHANGE, new Date(), duration));
    }

    @Override
    public void onEnded() {
        this.dispatchEvent(new EndedEventImpl(new Date(), this.getCurrentTime()));
    }

    @Override
    public void onError(int code, String errorMessage) {
        // The error field is set before dispatch, so a listener that calls getError during this
        // event already sees the new message.
        ErrorEventImpl errorEvent = new ErrorEventImpl(new Date(), new ValsaFenException(ErrorCode.fromId(code), errorMessage));
        this.error = errorMessage;
        this.dispatchEvent(errorEvent);
    }

    @Override
    public void onLoadedData() {
        this.dispatchEvent(new LoadedDataEvent(PlayerEventTypes.LOADEDDATA, new Date(), this.getCurrentTime()));
    }

    @Override
    public void onLoadedMetadata() {
        this.dispatchEvent(new LoadedMetadataEvent(PlayerEventTypes.LOADEDMETADATA, new Date(), this.getCurrentTime()));
    }

    @Override
    public void onLoadStart() {
        this.dispatchEvent(new LoadStartEvent(PlayerEventTypes.LOADSTART, new Date()));
    }

    @Override
    public void onMediaEncrypted(String initDataType, String initData) {
        this.dispatchEvent(new MediaEncryptedEvent(PlayerEventTypes.ENCRYPTED, new Date(), this.getCurrentTime(), initDataType, initData));
    }

    @Override
    public void onNoSupportedRepresentationFound() {
        this.dispatchEvent(new NoSupportedRepresentationFoundEvent(PlayerEventTypes.NOSUPPORTEDREPRESENTATIONFOUND, new Date()));
    }

    @Override
    public void onPause() {
        this.dispatchEvent(new PauseEvent(new Date(), this.getCurrentTime()));
    }

    @Override
    public void onPlay() {
        this.dispatchEvent(new PlayEventImpl(new Date(), this.getCurrentTime()));
    }

    @Override
    public void onPlaying() {
        this.dispatchEvent(new PlayingEventImpl(new Date(), this.getCurrentTime()));
    }

    @Override
    public void onProgress() {
        this.dispatchEvent(new ProgressEvent(PlayerEventTypes.PROGRESS, new Date(), this.getCurrentTime()));
    }

    @Override
    public void onRateChange(double rate) {
        // The rate argument is not used. The event carries the rate read back through
        // getPlaybackRate.
        this.dispatchEvent(new PlaybackRateChangeEvent(new Date(), this.getCurrentTime(), this.getPlaybackRate()));
    }

    @Override
    public void onReadyStateChange(double currentTime, int readyStateNum) {
        // The currentTime argument is not used: the event carries getCurrentTime. Only the numeric
        // ready state is converted, with ReadyState.from.
        this.dispatchEvent(new ReadyStateChangeEvent(new Date(), this.getCurrentTime(), ReadyState.from(readyStateNum)));
    }

    @Override
    public void onResize(int width, int height) {
        // The view holder is given the new size before the event is dispatched, so listeners run
        // only after the view has been updated.
        viewsHolder.setSize(width, height);
        this.dispatchEvent(new ResizeEvent(new Date(), this.getCurrentTime(), width, height));
    }

    @Override
    public void onSeeked(double seekTime) {
        // seekTime is not put into the event. Both seek events carry the time read through
        // getCurrentTime when they are dispatched.
        this.dispatchEvent(new SeekedEventImpl(new Date(), this.getCurrentTime()));
    }

    @Override
    public void onSeeking(double seekTime) {
        this.dispatchEvent(new SeekingEvent(new Date(), this.getCurrentTime()));
    }

    @Override
    public void onSegmentNotFound(double position, String url, int segmentNotFoundCount) {
        this.dispatchEvent(new SegmentNotFoundEvent(PlayerEventTypes.SEGMENTNOTFOUND, new Date(), position, url, segmentNotFoundCount));
    }

    @Override
    public void onSourceChange() {
        // The event carries the source stored by setSource, not a value supplied by the bridge.
        this.dispatchEvent(new SourceChangeEventImpl(new Date(), source));
    }

    @Override
    public void onTimeUpdate(double currentTime) {
        // Both the time and the program date time are read again from the bridge. The currentTime
        // argument is not used, and the program date time may be null.
        this.dispatchEvent(new TimeUpdateEventImpl(new Date(), this.getCurrentTime(), this.getCurrentProgramDateTime()));
    }

    @Override
    public void onVolumeChange(double volume, boolean muted) {
        // Only the volume read through getVolume goes into the event. Neither the volume argument
        // nor the muted flag is passed on.
        this.dispatchEvent(new VolumeChangeEvent(new Date(), this.getCurrentTime(), this.getVolume()));
    }

    @Override
    public void onWaiting() {
        // The bridge's waiting notification is dispatched as a BufferingStartEvent.
        this.dispatchEvent(new BufferingStartEvent(new Date(), this.getCurrentTime()));
    }

    /**
     * Inside the anonymous Callback classes, super would refer to Callback's supertype. These
     * helpers let those callbacks reach the superclass reset and destroy.
     */
    private void superReset(ResultCallback<Void> callback) {
        super.reset(callback);
    }

    private void superDestroy(ResultCallback<Void> callback) {
        super.destroy(callback);
    }
}
