// Stand-in for the Cast framework's RemoteMediaClient (Google Play services): controls the media on the session's
// device. The device keeps the media it is given and plays it on its clock (SystemClock) from the requested position;
// it plays the MIME types of Cast receivers (MP4, HLS, DASH, MP3, AAC, WAV, or none given), other loads fail with a
// MediaError told to the callbacks. Requests return nothing here (their callers ignore the results).
package com.google.android.gms.cast.framework.media;

import android.os.SystemClock;

import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteMediaClient {
    private static final List<String> PLAYABLE = Arrays.asList(null, "video/mp4", "application/x-mpegurl",
            "application/dash+xml", "audio/mpeg", "audio/aac", "audio/wav");

    public abstract static class Callback {
        public void onMediaError(MediaError error) {
        }
    }

    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private MediaInfo mediaInfo;
    private boolean playing;
    private long position;
    private long since;

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void load(MediaLoadRequestData request) {
        if (!PLAYABLE.contains(request.getMediaInfo().getContentType())) {
            for (Callback callback : callbacks) {
                callback.onMediaError(new MediaError("NOT_SUPPORTED"));
            }
            return;
        }
        mediaInfo = request.getMediaInfo();
        seek(request.getCurrentTime());
        playing = Boolean.TRUE.equals(request.getAutoplay());
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The position of the media on the device, in ms. */
    public long getApproximateStreamPosition() {
        return playing ? position + SystemClock.elapsedRealtime() - since : position;
    }

    public void play() {
        seek(getApproximateStreamPosition());
        playing = mediaInfo != null;
    }

    public void pause() {
        seek(getApproximateStreamPosition());
        playing = false;
    }

    public void seek(long position) {
        this.position = position;
        since = SystemClock.elapsedRealtime();
    }

    public void stop() {
        pause();
    }
}
