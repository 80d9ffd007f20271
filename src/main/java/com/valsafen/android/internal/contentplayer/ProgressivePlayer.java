/*
 * Wraps an Android MediaPlayer as a content player for single-file progressive media. Public calls
 * such as play, pause, seek, rate and volume record the requested state in fields and are passed
 * on to the MediaPlayer only once it is prepared. The MediaPlayer callbacks (prepared, info, seek
 * complete, completion, error) then update those same fields and dispatch player events. setSource
 * first asks persistent storage for a stored local path, then openSource either streams a remote
 * MP3 through a ProgressiveMediaDataSource, which triggers preparation itself, or hands the URI
 * straight to the MediaPlayer. A 200 ms timer polls the position to emit playing and time-update
 * events, and reset swaps in a fresh MediaPlayer whose listeners are wired by initMediaPlayer.
 */
package com.valsafen.android.internal.contentplayer;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.PersistableBundle;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.abr.Abr;
import com.valsafen.android.api.error.ErrorCode;
import com.valsafen.android.api.error.ValsaFenException;
import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.hesp.HespApi;
import com.valsafen.android.api.latency.LatencyManager;
import com.valsafen.android.api.metrics.BufferedSegments;
import com.valsafen.android.api.metrics.Metrics;
import com.valsafen.android.api.player.AspectRatio;
import com.valsafen.android.api.player.PreloadType;
import com.valsafen.android.api.player.ReadyState;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.api.player.track.texttrack.TextTrackMode;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.source.SourceType;
import com.valsafen.android.api.source.TextTrackDescription;
import com.valsafen.android.api.source.TypedSource;
import com.valsafen.android.api.timerange.TimeRanges;
import com.valsafen.android.core.jsenv.AppContextHelper;
import com.valsafen.android.core.player.Callback;
import com.valsafen.android.internal.abr.AbrSettings;
import com.valsafen.android.internal.aspectratio.SurfaceRenderer;
import com.valsafen.android.internal.collections.Logger;
import com.valsafen.android.internal.collections.TimeConverter;
import com.valsafen.android.internal.event.BufferingStartEvent;
import com.valsafen.android.internal.event.DurationChangeEventImpl;
import com.valsafen.android.internal.event.EndedEventImpl;
import com.valsafen.android.internal.event.ErrorEventImpl;
import com.valsafen.android.internal.event.PauseEvent;
import com.valsafen.android.internal.event.PlayEventImpl;
import com.valsafen.android.internal.event.PlayingEventImpl;
import com.valsafen.android.internal.event.ProgressEvent;
import com.valsafen.android.internal.event.ResizeEvent;
import com.valsafen.android.internal.event.SeekedEventImpl;
import com.valsafen.android.internal.event.SeekingEvent;
import com.valsafen.android.internal.event.SourceChangeEventImpl;
import com.valsafen.android.internal.event.TimeUpdateEventImpl;
import com.valsafen.android.internal.event.VolumeChangeEvent;
import com.valsafen.android.internal.hespapi.NoOpHespApi;
import com.valsafen.android.internal.latency.LatencyManagerImpl;
import com.valsafen.android.internal.lifecycle.LifeCycleRegistry;
import com.valsafen.android.internal.metrics.BufferedSegmentsSnapshot;
import com.valsafen.android.internal.network.InterceptableNetwork;
import com.valsafen.android.internal.player.progressive.ProgressiveMediaDataSource;
import com.valsafen.android.internal.player.progressive.mediatrack.MediaPlayerProxy;
import com.valsafen.android.internal.player.track.mediatrack.AudioMediaTrackImpl;
import com.valsafen.android.internal.player.track.mediatrack.VideoMediaTrackImpl;
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl;
import com.valsafen.android.internal.sideloadedtexttrack.SideloadedTextTrack;
import com.valsafen.android.internal.sideloadedtexttrack.TextTrackAdapterHandle;
import com.valsafen.android.internal.sideloadedtexttrack.TextTrackFactory;
import com.valsafen.android.internal.source.SourceDescriptionFactory;
import com.valsafen.android.internal.source.TypedSourceFactory;
import com.valsafen.android.internal.texttrack.cues.SortedCueList;
import com.valsafen.android.internal.timerange.InternalTimeRange;
import com.valsafen.android.internal.timerange.TimeRangeList;
import com.valsafen.android.internal.trackadapter.AudioTrackAdapter;
import com.valsafen.android.internal.trackadapter.VideoTrackAdapter;
import com.valsafen.android.internal.util.ResultCallback;
import com.valsafen.android.internal.util.lifecycle.LifeCycleListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements every MediaPlayer listener that initMediaPlayer registers, so each new MediaPlayer
 * reports back to this instance. The track adapters built in loadTrackInfo and the sideloaded text
 * tracks also receive this instance.
 */
public class ProgressivePlayer extends AbstractContentPlayer implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnVideoSizeChangedListener,
        LifeCycleListener,
        MediaPlayerProxy {

    /**
     * Holds the application context taken from the constructor argument rather than the argument
     * itself; it is used when opening the data source.
     */
    private final Context context;
    private final InterceptableNetwork network;
    private final LifeCycleRegistry lifecycleManager;
    private final SurfaceRenderer viewsHolder;
    private final Abr abr;
    private final HespApi hesp;
    private final LatencyManager latencyManager;

    /**
     * Sideloaded text tracks created by openSource, one per described text track that parsed;
     * reset destroys and clears them.
     */
    private final ArrayList<SideloadedTextTrack> textTrackAdapters = new ArrayList<>();
    /**
     * Replaced by reset: the old instance is released and initMediaPlayer assigns a new one, so
     * the null checks elsewhere cover the short gap between the two.
     */
    private MediaPlayer mediaPlayer;
    private SourceDescription source;
    /**
     * Non-null only for remote MP3 sources opened through the streaming path; onPrepared reads it
     * to decide whether it sets the ready state itself.
     */
    private ProgressiveMediaDataSource dataSource = null;
    private Surface surface; // store the active surface to detect surface update
    /**
     * A new Timer is created on every startProgressTimer call and discarded by stopProgressTimer.
     */
    private Timer timer;
    /**
     * The play state the caller asked for, not the MediaPlayer's own state. It can be true before
     * preparation, and onSeekComplete and applyAudioSettings use it to start or pause the player.
     */
    private boolean isPlaying = false;
    /**
     * True from the moment seekToMs issues a seek until onSeekComplete; while set, position reads,
     * buffered and played ranges fall back to stored values or empty lists.
     */
    private boolean isSeeking = false;
    private boolean isEnded = false;
    private boolean isMuted = false;
    private float volume = 1.0f;
    private double playbackRate = 1.0d;
    /**
     * Last known position in milliseconds; before preparation it holds the requested start
     * position, which onPrepared seeks to.
     */
    private int currentTimeMs = 0;
    private boolean isPrepared = false;
    private boolean isProgressing = false;
    /**
     * Last buffering percentage (0 to 100) from onBufferingUpdate, used by getBuffered.
     */
    private int bufferPercentage = 0;
    /**
     * One-shot flag: when set, the progress timer dispatches a single playing event once the
     * position starts advancing, then clears it.
     */
    private boolean sendPlayingEvent = true;
    private PreloadType preload;
    private boolean isDestroyed = false;
    /**
     * Message of the last error, returned by getError and cleared by reset.
     */
    private String error;
    /**
     * Set when the activity pauses and consumed by the next surface change, so that the change
     * does not restart playback that is still running.
     */
    private boolean needsToHandleMoveToBackground = false;

    /**
     * Creates fixed ABR settings, a no-op HESP API and a latency manager, builds the first
     * MediaPlayer, and registers for lifecycle callbacks; destroy removes that registration.
     */
    public ProgressivePlayer(
            @NonNull Context context,
            @NonNull InterceptableNetwork network,
            @NonNull LifeCycleRegistry lifecycleManager,
            @NonNull SurfaceRenderer viewsHolder
    ) {
        Logger.logVerbose(Logger.ContentPlayer, "Creating Progressive player.");
        this.context = context.getApplicationContext();
        this.network = network;
        this.lifecycleManager = lifecycleManager;
        this.viewsHolder = viewsHolder;
        this.abr = new AbrSettings();
        this.hesp = new NoOpHespApi();
        this.latencyManager = new LatencyManagerImpl();
        initMediaPlayer();
        lifecycleManager.addListener(this);
    }

    @Override
    @NonNull
    public Metrics getMetrics() {
        // Returns a new view on every call; its values are read from whichever MediaPlayer is
        // current at the time of the getter call.
        return new PlayerMetrics();
    }

    @Override
    public void setPreload(@NonNull PreloadType preload) {
        this.preload = preload;
    }

    @Nullable
    @Override
    public PreloadType getPreload() {
        return preload;
    }

    @Override
    public void setSource(@Nullable SourceDescription source,
                          ValsaFenConfig config,
                          @Nullable ResultCallback<Void> callback) {
        Logger.logVerbose(Logger.ContentPlayer, "setSource");
        // The source is stored before the empty check, so getSource and the change event reflect a
        // null or empty description too.
        this.source = source;
        // Nothing is opened for a null or empty source: the callback is answered first and a
        // source change event is dispatched right after.
        if (source == null || source.getSources().isEmpty()) {
            if (callback != null) {
                callback.onResult(null);
            }
            dispatchEvent(new SourceChangeEventImpl(new Date(), this.source));
            return;
        }

        // Only the first typed source is used; any further entries are never played.
        final TypedSource typedSource = source.getSources().get(0);

        // Looks up a stored local path keyed by the source URL, and the outcome arrives through
        // the callback below.
        AppContextHelper
                .getSingleTon()
                .getPersistentStorage()
                .getProgressives().getPathWithKey(
                typedSource.getSrc(), new Callback<String>() {
                    @Override
                    public void onSuccess(String path) {
                        // When a stored path exists, the first typed source is replaced by a copy
                        // pointing at that path and the other entries are kept. openSource then
                        // runs with localCopy true, so the MP3 streaming path is skipped.
                        if (path != null) {
                            final TypedSource offlineTypedSource = TypedSourceFactory.createCopyWithOtherSource(
                                    typedSource, path);
                            final List<TypedSource> sources = new ArrayList<TypedSource>(source.getSources());
                            sources.set(0, offlineTypedSource);
                            final SourceDescription offlineSource = SourceDescriptionFactory.createCopyWithOtherSources(
                                    ProgressivePlayer.this.source, sources
                            );
                            openSource(offlineSource, true, callback);
                        } else {
                            openSource(source, false, callback);
                        }
                    }

                    @Override
                    public void onError(ErrorCode errorCode, String errorMessage) {
                        // A failed lookup falls back to opening the source as given.
                        openSource(source, false, callback);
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
        Logger.logVerbose(Logger.ContentPlayer, "Play");
        // Re-arms the playing event only when the player was paused, so repeated play calls during
        // playback do not produce a second playing event.
        sendPlayingEvent = !isPlaying;
        isPlaying = true;
        dispatchEvent(new PlayEventImpl(new Date(), getCurrentTime()));
        // When the player is not prepared or is seeking, only the flag is set. Playback then
        // starts from onSeekComplete after the seek that onPrepared issues, or from
        // applyAudioSettings for a stream with no seek.
        if (isPrepared && !isSeeking) {
            mediaPlayer.start();
            startProgressTimer();
        }
    }

    @Override
    public void pause() {
        Logger.logVerbose(Logger.ContentPlayer, "Pause");
        sendPlayingEvent = false;
        isPlaying = false;
        dispatchEvent(new PauseEvent(new Date(), getCurrentTime()));
        // A pause requested mid-seek is honoured later: onSeekComplete sees isPlaying false and
        // pauses the player.
        if (isPrepared && !isSeeking && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        stopProgressTimer();
    }

    @Override
    public void setCurrentTime(double currentTime) {
        Logger.logVerbose(Logger.ContentPlayer, "setCurrentTime: " + currentTime);
        // Cues in enabled text tracks are dropped before moving, so cues from the old position do
        // not stay active.
        clearCues();
        isEnded = false;
        // The seeking event is sent before currentTimeMs changes, so it carries the position being
        // left.
        dispatchEvent(new SeekingEvent(new Date(), getCurrentTime()));
        // Converts seconds to milliseconds by truncation, for example 12.3456 s becomes 12345 ms.
        currentTimeMs = (int) (currentTime * 1000);
        seekToMs(currentTimeMs);
    }

    @Override
    public double getCurrentTime() {
        // Example: a position of 12345 ms is returned as 12.345 s.
        return getCurrentPositionMs() / 1000d;
    }

    @Override
    public double getDuration() {
        // Reports 0 until the MediaPlayer is prepared.
        return isPrepared ? TimeConverter.INSTANCE.msToSeconds(mediaPlayer.getDuration()) : 0D;
    }

    @Override
    public void setPlaybackRate(double playbackRate) {
        // The old rate is kept so it can be restored if the MediaPlayer rejects the new one.
        final double previousPlaybackRate = this.playbackRate;
        this.playbackRate = playbackRate;

        // Before preparation the rate is only stored; applyAudioSettings applies it in onPrepared.
        if (!isPrepared) {
            return;
        }

        try {
            if (mediaPlayer != null) {
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed((float) playbackRate));
                // Setting a speed can start a prepared MediaPlayer, so the requested play or pause
                // state is asserted again right after.
                if (isPlaying) {
                    mediaPlayer.start();
                } else {
                    mediaPlayer.pause();
                }
            }
        } catch (Exception e) {
            // the media player keeps its rate
            this.playbackRate = previousPlaybackRate;
            Logger.logWarning(Logger.ContentPlayer, "Failed to set playback rate: " + e.getMessage());
        }
    }

    @Override
    public double getPlaybackRate() {
        return playbackRate;
    }

    @Override
    public void setVolume(double volume) {
        // Stored as a float and applied only when prepared and not muted; otherwise
        // applyAudioSettings or an unmute applies it later. The event carries the requested value
        // either way.
        this.volume = (float) volume;
        if (isPrepared && !isMuted) {
            mediaPlayer.setVolume(this.volume, this.volume);
        }
        dispatchEvent(new VolumeChangeEvent(new Date(), getCurrentTime(), volume));
    }

    @Override
    public double getVolume() {
        return volume;
    }

    @Override
    public void setMuted(boolean muted) {
        // Unlike volume, mute is applied to any existing MediaPlayer even before preparation.
        // Unmuting restores the stored volume, and no event is dispatched.
        this.isMuted = muted;
        if (mediaPlayer != null) {
            if (isMuted) {
                mediaPlayer.setVolume(0f, 0f);
            } else {
                mediaPlayer.setVolume(volume, volume);
            }
        }
    }

    @Override
    public boolean isMuted() {
        return isMuted;
    }

    @Override
    public boolean isPaused() {
        // Derived from the requested state, so it turns false as soon as play is called, even
        // before any frame plays.
        return !isPlaying;
    }

    @Override
    public boolean isEnded() {
        return isEnded;
    }

    @Override
    public boolean isSeeking() {
        return isSeeking;
    }

    @Override
    public TimeRanges getSeekable() {
        // A single range from 0 to the duration, which is 0 to 0 before preparation.
        List<InternalTimeRange> timeRanges = new ArrayList<>();
        final double duration = getDuration();
        timeRanges.add(new InternalTimeRange(0, duration, true, true));
        return new TimeRangeList(timeRanges);
    }

    @Override
    public TimeRanges getBuffered() {
        List<InternalTimeRange> timeRanges = new ArrayList<>();
        if (isPrepared && !isSeeking) {
            // Buffered is taken as a leading share of the duration, for example 40 percent of a
            // 120 s file gives the range 0 to 48 s. The list stays empty when unprepared, seeking,
            // or when the result is 0.
            final double durationPercent = (double) bufferPercentage / 100;
            final double durationSeconds = getDuration() * durationPercent;
            if (durationSeconds > 0) {
                timeRanges.add(new InternalTimeRange(0, durationSeconds));
            }
        }
        return new TimeRangeList(timeRanges);
    }

    @Override
    public TimeRanges getPlayed() {
        List<InternalTimeRange> timeRanges = new ArrayList<>();
        if (isPrepared && !isSeeking) {
            // Played is approximated as everything from 0 to the current time.
            timeRanges.add(new InternalTimeRange(0, getCurrentTime(), true, true));
        }
        return new TimeRangeList(timeRanges);
    }

    @Override
    public int getVideoWidth() {
        // Video dimensions read as 0 until the MediaPlayer is prepared.
        return isPrepared ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return isPrepared ? mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public Abr getAbr() {
        return abr;
    }

    @Override
    public HespApi getHespApi() {
        return hesp;
    }

    @Override
    public String getError() {
        return error;
    }

    @Override
    public void reset(@Nullable ResultCallback<Void> callback) {
        Logger.logVerbose(Logger.ContentPlayer, "reset");
        // stop is only valid on a prepared MediaPlayer, so it is skipped otherwise.
        if (isPrepared) {
            isPrepared = false;
            mediaPlayer.stop();
        }
        stopProgressTimer();
        // Sideloaded tracks are torn down before the MediaPlayer they attach to is released.
        for (final TextTrackAdapterHandle textTrackAdapter : this.textTrackAdapters) {
            textTrackAdapter.destroy();
        }
        textTrackAdapters.clear();
        // The data source is closed before the MediaPlayer reading from it is reset.
        if (dataSource != null) {
            dataSource.close();
            dataSource = null;
        }
        // The old MediaPlayer is reset and released, and initMediaPlayer builds a fresh one, so a
        // released instance is never reused.
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
        viewsHolder.clearSurface();
        // Clears per-source state; playback rate, volume, mute, preload and the stored source keep
        // their values.
        error = null;
        isPlaying = false;
        isSeeking = false;
        isEnded = false;
        currentTimeMs = 0;
        bufferPercentage = 0;
        initMediaPlayer();
        // The base reset runs last, after this player's own state is cleared and a new MediaPlayer
        // exists.
        super.reset(callback);
    }

    @Override
    public void destroy(@Nullable ResultCallback<Void> callback) {
        Logger.logVerbose(Logger.ContentPlayer, "destroy");
        // Sideloaded tracks are destroyed here and again inside reset; the lifecycle listener is
        // removed on every call.
        for (final TextTrackAdapterHandle textTrackAdapter : this.textTrackAdapters) {
            textTrackAdapter.destroy();
        }
        lifecycleManager.removeListener(this);
        // The guard makes the release and the final reset run once. After this, openSource and
        // setSurface return early.
        if (!isDestroyed) {
            reset(null);
            mediaPlayer.release();
            isDestroyed = true;
        }
        // Mute and volume go back to their defaults on every call, including repeated ones.
        isMuted = false;
        volume = 1.0f;
        super.destroy(callback);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops polling and marks the player paused and ended, then sends a last time update
        // before the ended event.
        stopProgressTimer();
        isPlaying = false;
        isEnded = true;
        final double currentTime = getCurrentTime();
        dispatchEvent(new TimeUpdateEventImpl(new Date(), currentTime, null));
        dispatchEvent(new EndedEventImpl(new Date(), currentTime));
    }

    /**
     * Called from the storage lookup in setSource; localCopy true means the URI points at a stored
     * file and must not be streamed through the data source.
     */
    public final void openSource(@NonNull SourceDescription source,
                                 boolean localCopy,
                                 @Nullable final ResultCallback<Void> callback) {
        // After destroy nothing is opened and the callback is not answered.
        if (isDestroyed) {
            return;
        }

        final TypedSource typedSource = source.getSources().get(0);
        final String uri = typedSource.getSrc();
        final SourceType sourceType = typedSource.getType();
        final Map<String, String> headers = typedSource.getHeaders();
        // Audio attributes must be set before a data source is given to the MediaPlayer.
        mediaPlayer.setAudioAttributes(
                new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build()
        );
        // Each described text track is wrapped; one that fails to parse is logged and skipped, so
        // the others still load.
        List<TextTrackDescription> textTracks = source.getTextTracks();
        for (TextTrackDescription textTrackDescription : textTracks) {
            try {
                this.textTrackAdapters.add(new SideloadedTextTrack(
                        this,
                        textTrackDescription,
                        this.getTextTracks()));
            } catch (RuntimeException re) {
                Logger.logWarning(
                        Logger.ContentPlayer,
                        "Failed to parse text track: " + re.getMessage());
            }
        }
        try {
            final Uri uriObject = Uri.parse(uri);
            final boolean isHttp =
                    "http".equals(uriObject.getScheme()) || "https".equals(uriObject.getScheme());

            // Only a remote HTTP or HTTPS MP3 that is not a stored copy is streamed through the
            // data source. That source calls prepareAsync itself once it has future data and
            // reports buffering through onInfo.
            if (sourceType == SourceType.MP3 && !localCopy && isHttp) {
                dataSource = new ProgressiveMediaDataSource(context, network, uriObject, headers,
                        new ProgressiveMediaDataSource.OnReadyListener() {
                            @Override
                            public void onBufferingStart() {
                                onInfo(mediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
                            }

                            @Override
                            public void onBufferingEnd() {
                                onInfo(mediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                            }

                            @Override
                            public void onHasFutureData() {
                                mediaPlayer.prepareAsync();
                            }

                            @Override
                            public void onHasEnoughData() {
                                setReadyState(ReadyState.HAVE_ENOUGH_DATA);
                            }

                            @Override
                            public void onError(Exception e) {
                                // Data source failures are reported as server died with an IO
                                // extra, which onError maps to NETWORK_ERROR.
                                ProgressivePlayer.this.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_SERVER_DIED,
                                        MediaPlayer.MEDIA_ERROR_IO);
                            }
                        }
                );
                try {
                    mediaPlayer.setDataSource(dataSource);
                    // The data source is attached first and then asked to start fetching at 0; an
                    // IOException here becomes a network error.
                    dataSource.fetchFrom(0);
                } catch (IOException e1) {
                    onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_SERVER_DIED,
                            MediaPlayer.MEDIA_ERROR_IO);
                }
            } else {
                // Other sources go straight to the MediaPlayer with their headers, and onPrepared
                // follows once asynchronous preparation finishes.
                mediaPlayer.setDataSource(context, uriObject, headers);
                mediaPlayer.prepareAsync();
            }
            // Sent when setup did not throw, including after a handled IOException in the MP3
            // branch. Any other exception becomes onError with 0 and 0, which maps to
            // MEDIA_LOAD_ERROR.
            dispatchEvent(new SourceChangeEventImpl(new Date(), source));
        } catch (Exception e) {
            onError(mediaPlayer, 0, 0);
        }

        // Call back
        if (callback != null) {
            // Answered on every path past the destroy check, even after an error.
            callback.onResult(null);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The what code sets a base error and a recognised extra code overrides it. For example,
        // what MEDIA_ERROR_SERVER_DIED matches no case, so extra MEDIA_ERROR_IO yields
        // NETWORK_ERROR.
        ErrorCode errorCode = ErrorCode.MEDIA_LOAD_ERROR;
        String errorMessage = "Media Load Error";
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                errorCode = ErrorCode.MEDIA_LOAD_ERROR;
                errorMessage = "Media Load Error";
                break;

            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                errorCode = ErrorCode.MEDIA_NOT_SUPPORTED;
                errorMessage = "Media Not Supported";
                break;
        }
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                errorCode = ErrorCode.NETWORK_ERROR;
                errorMessage = "Network Error";
                break;

            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                errorCode = ErrorCode.MEDIA_DECODE_ERROR;
                errorMessage = "Media Decode Error";
                break;

            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                errorCode = ErrorCode.MEDIA_NOT_SUPPORTED;
                errorMessage = "Media Not Supported";
                break;

            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                errorCode = ErrorCode.NETWORK_TIMEOUT;
                errorMessage = "Network Timeout";
                break;
        }

        // Save errorMessage for error getter
        error = errorMessage;

        // Dispatch an error event carrying the exception
        final ValsaFenException exception =
                new ValsaFenException(errorCode, errorMessage);
        dispatchEvent(new ErrorEventImpl(new Date(), exception));
        // Clearing isPrepared keeps later calls from reaching the failed MediaPlayer. Returning
        // false makes the MediaPlayer also call onCompletion when it raised the error itself, but
        // not for direct calls from this class.
        isPrepared = false;
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // First-time setup runs only while not yet prepared: audio settings are applied first,
        // then tracks are loaded.
        if (!isPrepared) {
            isPrepared = true;
            applyAudioSettings();
            loadTrackInfo();

            if (isPlaying) {
                startProgressTimer();
            }

            // For the streaming path the ready state is left to the data source callbacks.
            if (dataSource == null) {
                setReadyState(ReadyState.HAVE_METADATA);
            }

            dispatchEvent(new DurationChangeEventImpl(PlayerEventTypes.DURATIONCHANGE, new Date(), getDuration()));
        }

        // Seeks to any position set before preparation, 0 by default. onSeekComplete then starts
        // playback if play was requested; for live streams seekToMs issues no seek.
        seekToMs(currentTimeMs);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Also called directly by the data source listener with the same codes; returning false
        // reports the info as unhandled.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                Logger.logVerbose(Logger.ContentPlayer,
                        "MEDIA_INFO_BUFFERING_START");
                // While buffering, the playing event is suppressed, the ready state drops to
                // HAVE_METADATA and polling stops.
                sendPlayingEvent = false;
                setReadyState(ReadyState.HAVE_METADATA);
                dispatchEvent(new BufferingStartEvent(new Date(), getCurrentTime()));
                stopProgressTimer();
            }
            break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                Logger.logVerbose(Logger.ContentPlayer,
                        "MEDIA_INFO_BUFFERING_END");
                // The playing event is re-armed only when play is requested, and polling restarts.
                // A paused player produces no ticks with events because its position does not
                // change.
                sendPlayingEvent = isPlaying;
                setReadyState(ReadyState.HAVE_FUTURE_DATA);
                startProgressTimer();
            }
            break;

            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                Logger.logVerbose(Logger.ContentPlayer,
                        "MEDIA_INFO_VIDEO_RENDERING_START");
                setReadyState(ReadyState.HAVE_FUTURE_DATA);
            }
            break;

            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE: {
                Logger.logVerbose(Logger.ContentPlayer,
                        "MEDIA_INFO_METADATA_UPDATE");
            }
            break;
        }

        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.logVerbose(Logger.ContentPlayer, "onSeekComplete");
        // isSeeking is cleared before the seeked event so getCurrentTime reads the MediaPlayer
        // again.
        isSeeking = false;
        dispatchEvent(new SeekedEventImpl(new Date(), getCurrentTime()));
        // Restores the requested state after the seek: it starts and polls when playing, and
        // pauses a player that is still running when paused.
        if (isPlaying) {
            sendPlayingEvent = true;
            mp.start();
            startProgressTimer();
        } else {
            sendPlayingEvent = false;
            if (mp.isPlaying()) {
                mp.pause();
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Progress events are sent only when the percentage actually changes.
        if (this.bufferPercentage == percent) {
            // no update
            return;
        }
        this.bufferPercentage = percent;
        dispatchEvent(new ProgressEvent(PlayerEventTypes.PROGRESS, new Date(), getCurrentTime()));
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The renderer gets the new size before listeners receive the resize event.
        viewsHolder.setSize(width, height);
        dispatchEvent(new ResizeEvent(new Date(), getCurrentTime(), width, height));
    }

    public final void startProgressTimer() {
        // Stopping first guarantees that only one timer runs.
        stopProgressTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each tick compares the stored position with a fresh read. For example, old 1000
                // ms and new 1200 ms counts as progressing. If the previous tick was not
                // progressing, no seek is running and the flag is armed, one playing event is
                // sent, and a time update follows on every progressing tick.
                final int oldPosition = currentTimeMs;
                final int newPosition = getCurrentPositionMs();
                final boolean oldIsProgressing = isProgressing;
                isProgressing = (newPosition != oldPosition);
                if (isProgressing) {
                    currentTimeMs = newPosition;
                    if (!oldIsProgressing && !isSeeking && sendPlayingEvent) {
                        sendPlayingEvent = false;
                        dispatchEvent(new PlayingEventImpl(new Date(), getCurrentTime()));
                    }
                    dispatchEvent(new TimeUpdateEventImpl(new Date(), getCurrentTime(), null));
                }
            }
        }, 0L, TIMER_PERIOD);
    }

    public final void stopProgressTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Clearing the flag makes the first advancing tick after a restart count as playback
        // starting.
        isProgressing = false;
    }

    /**
     * The MediaPlayer is queried only when prepared and not seeking, and a state exception keeps
     * the stored value. A reading of 0 is also ignored, so a target such as 5000 ms set by
     * seekToMs survives an early 0 report.
     */
    public final int getCurrentPositionMs() {
        if (isPrepared && !isSeeking) {
            try {
                int newCurrentTimeMs = mediaPlayer.getCurrentPosition();
                if (newCurrentTimeMs != 0) {
                    currentTimeMs = newCurrentTimeMs;
                }
            } catch (final IllegalStateException ise) { /* ignore */ }
        }
        return currentTimeMs;
    }

    public final boolean isLiveStream() {
        // A duration of -1 is treated as a live stream; callers check isPrepared first, so this is
        // not reached before preparation.
        return mediaPlayer.getDuration() == -1;
    }

    public final void seekToMs(int timeMs) {
        Logger.logVerbose(Logger.ContentPlayer, "seekTo: " + timeMs);
        isEnded = false;

        // Polling stops for any seek except on a prepared live stream, where no seek is issued.
        if (!isPrepared || !isLiveStream()) {
            stopProgressTimer();
        }

        // Only a prepared non-live MediaPlayer seeks, to the closest frame; isSeeking stays set
        // until onSeekComplete.
        if (isPrepared && !isLiveStream()) {
            isSeeking = true;
            mediaPlayer.seekTo(timeMs, MediaPlayer.SEEK_CLOSEST);
        }

        // The target is stored in every case, so a seek made before preparation is applied by
        // onPrepared.
        currentTimeMs = timeMs;
    }

    public final void loadTrackInfo() {
        // Each track keeps its MediaPlayer index i, which the adapters use for selection.
        // Subtitle, timed text and metadata tracks all become text tracks, and unknown types are
        // skipped.
        MediaPlayer.TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
        if (trackInfo == null || trackInfo.length == 0) {
            return;
        }

        for (int i = 0; i < trackInfo.length; i++) {
            MediaPlayer.TrackInfo info = trackInfo[i];
            switch (info.getTrackType()) {
                case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE:
                case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
                case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA:
                    TextTrackImpl textTrack = new TextTrackFactory(mediaPlayer, i, info).getTextTrack();
                    getTextTracks().addTrack(textTrack);
                    break;
                case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                    VideoMediaTrackImpl videoTrack = new VideoTrackAdapter(this, i, info).getVideoTrack();
                    getVideoTracks().addTrack(videoTrack);
                    break;
                case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                    AudioMediaTrackImpl audioMediaTrack = new AudioTrackAdapter(this, i, info).getAudioTrack();
                    getAudioTracks().addTrack(audioMediaTrack);
                    break;
                default:
                    // TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN Type not supported
                    break;
            }
        }
    }

    @Override
    public void onTPVActivityResume() {
        Logger.logVerbose(Logger.ContentPlayer, "Activity Resume");
    }

    @Override
    public void onTPVActivityPause() {
        Logger.logVerbose(Logger.ContentPlayer, "Activity Pause");
        needsToHandleMoveToBackground = true;
    }

    @Override
    public int getSelectedTrack(int trackType) {
        // Returns -1 when there is no MediaPlayer or the query throws.
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.getSelectedTrack(trackType);
            } catch (Exception e) {
                Logger.logWarning(Logger.ContentPlayer, "Failed to query selected track: " + e.getMessage());
            }
        }
        return -1;
    }

    @Override
    public void selectTrack(int index) {
        if (mediaPlayer != null) {
            try {
                // A failed selection is logged and otherwise ignored.
                mediaPlayer.selectTrack(index);
            } catch (Exception e) {
                Logger.logWarning(Logger.ContentPlayer, "Failed to select track: " + e.getMessage());
            }
        }
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public void setSurface(@Nullable Surface surface) {
        // The previous surface is kept to detect a change.
        Surface oldSurface = this.surface;
        this.surface = surface;

        // After destroy only the field is updated.
        if (isDestroyed) {
            return;
        }

        if (mediaPlayer != null) {
            // A null surface is passed on as well, detaching video output.
            mediaPlayer.setSurface(surface);
        }

        // if the surface exists and has changed,
        // resume playback at current time
        if (surface != null && surface != oldSurface) {
            // Example: after a background pause the flag is set. A new surface arriving while
            // still playing just clears the flag, while one arriving when not playing seeks to
            // currentTimeMs so the frame is redrawn there.
            if (mediaPlayer != null &&
                    mediaPlayer.isPlaying() &&
                    needsToHandleMoveToBackground
            ) {
                // move-to-foreground event is arriving while player
                // is playing. Avoid playback to start over, due to setting surface
                needsToHandleMoveToBackground = false;
                return;
            }

            needsToHandleMoveToBackground = false;
            // resume playback at current time
            seekToMs(currentTimeMs);
        }
    }

    @Override
    public void setAspectRatio(@NonNull AspectRatio aspectRatio) {
        Logger.logVerbose(Logger.ContentPlayer, "setAspectRatio: " + aspectRatio);
        // The scaling mode needs a prepared MediaPlayer; FIT scales to fit and every other ratio
        // crops. The renderer is updated regardless.
        if (isPrepared) {
            mediaPlayer.setVideoScalingMode(aspectRatio == AspectRatio.FIT ? MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT : MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        }
        viewsHolder.setAspectRatio(aspectRatio);
    }

    public final void initMediaPlayer() {
        // Gives a new MediaPlayer a clean prepare state, re-arms the playing event and registers
        // this for seven callbacks. Audio attributes and the data source are set later by
        // openSource.
        isPrepared = false;
        sendPlayingEvent = true;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnInfoListener(this);
    }

    @NonNull
    @Override
    public LatencyManager getLatencyManager() {
        return latencyManager;
    }

    public final void clearCues() {
        // Only enabled text tracks are cleared; the casts rely on the tracks and their cue lists
        // being these concrete types.
        for (TextTrack textTrack : getTextTracks()) {
            final TextTrackImpl textTrackImpl = (TextTrackImpl) textTrack;
            if (textTrackImpl.getMode() != TextTrackMode.DISABLED) {
                final SortedCueList cues = (SortedCueList) textTrackImpl.getCues();
                if (cues != null) {
                    cues.clear();
                }
            }
        }
    }

    public final void applyAudioSettings() {
        // a speed starts the prepared media player: a rate set while paused is applied, then paused again
        if (isPlaying || playbackRate != 1.0d) {
            // When playing, the speed is set even at rate 1.0, which starts the prepared player.
            // Example: paused at rate 1.5 sets the speed and pauses again, while paused at 1.0
            // skips this block.
            try {
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed((float) playbackRate));
                if (!isPlaying) {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {
                // ignore
            }
        }
        // Volume is applied after the speed, using 0 when muted.
        if (isMuted) {
            mediaPlayer.setVolume(0f, 0f);
        } else {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    @Nullable
    public Date getCurrentProgramDateTime() {
        // Not supported by this player.
        return null;
    }

    @Override
    public void setCurrentProgramDateTime(@Nullable Date date) {
        // Not supported by this player.
    }

    /**
     * Reads frame counts from the outer player's current MediaPlayer on each call; segments, bytes
     * and bandwidth are reported as fixed zeros.
     */
    public class PlayerMetrics implements Metrics {

        @NonNull
        @Override
        public BufferedSegments getBufferedSegments() {
            return new BufferedSegmentsSnapshot(0, 0);
        }

        @Override
        public long getCorruptedVideoFrames() {
            PersistableBundle metrics = mediaPlayer.getMetrics();
            // PersistableBundle.getLong returns 0 when the key is absent, so a MediaPlayer without
            // this metric reports 0.
            return metrics.getLong("android.media.mediaplayer.err");
        }

        @Override
        public long getDroppedVideoFrames() {
            PersistableBundle metrics = mediaPlayer.getMetrics();
            return metrics.getLong("android.media.mediaplayer.dropped");
        }

        @Override
        public long getTotalVideoFrames() {
            PersistableBundle metrics = mediaPlayer.getMetrics();
            return metrics.getLong("android.media.mediaplayer.frames");
        }

        @Override
        public long getTotalBytesLoaded() {
            return 0;
        }

        @Override
        public double getCurrentBandwidthEstimate() {
            return 0;
        }
    }

    /**
     * Interval between progress timer ticks, in milliseconds: 200 gives 5 position checks per
     * second.
     */
    private static final int TIMER_PERIOD = 200;
}
