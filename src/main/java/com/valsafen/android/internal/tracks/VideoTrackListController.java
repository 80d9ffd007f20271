/*
 * Keeps a VideoTrackList in step with a bridge-side list of video tracks. The constructor copies
 * the bridge's current tracks, each wrapped by VideoMediaTrackAdapter, and then registers itself
 * as the bridge's events listener. Each later add event wraps and appends the new track. Remove
 * and change events locate the matching wrapped track by uid with findTrackByUid and pass it to
 * the list.
 */
package com.valsafen.android.internal.tracks;

import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.core.player.track.MediaTrackBridge;
import com.valsafen.android.core.player.track.MediaTrackListBridge;
import com.valsafen.android.internal.player.track.mediatrack.VideoMediaTrackImpl;
import com.valsafen.android.internal.videotrack.VideoTrackList;

public class VideoTrackListController implements MediaTrackListBridge.EventsListener {
    private final VideoTrackList videoTrackList;
    private final MediaTrackListBridge videoTrackListBridge;

    public VideoTrackListController(MediaTrackListBridge mediaTrackListBridge, VideoTrackList videoTrackList) {
        this.videoTrackListBridge = mediaTrackListBridge;
        this.videoTrackList = videoTrackList;

        // The list is seeded before setEventsListener runs, so tracks present at construction
        // arrive here and not through onAddTrack.
        for (int i = 0; i < mediaTrackListBridge.getLength(); i++) {
            final MediaTrackBridge newVideoTrack = mediaTrackListBridge.getItem(i);
            this.videoTrackList.addTrack(new VideoMediaTrackAdapter(newVideoTrack).getVideoTrack());
        }

        this.videoTrackListBridge.setEventsListener(this);
    }

    public VideoTrackList getVideoTrackList() {
        return videoTrackList;
    }

    @Override
    public void onAddTrack(MediaTrackBridge mediaTrackBridge) {
        final VideoMediaTrackImpl addedVideoTrack = new VideoMediaTrackAdapter(mediaTrackBridge).getVideoTrack();
        videoTrackList.addTrack(addedVideoTrack);
    }

    @Override
    public void onRemoveTrack(MediaTrackBridge mediaTrackBridge) {
        // A uid that matches no listed track gives null, which is passed on to removeTrack as it
        // is.
        final MediaTrack<VideoQuality> track = findTrackByUid(mediaTrackBridge.getUid());
        videoTrackList.removeTrack(track);
    }


    @Override
    public void onTrackListChange(MediaTrackBridge mediaTrackBridge) {
        final MediaTrack<VideoQuality> track = findTrackByUid(mediaTrackBridge.getUid());
        videoTrackList.trackListChange(track);
    }

    /**
     * Walks the list in order and returns the first track with an equal uid; with no match, or an
     * empty list, it returns null.
     */
    public final MediaTrack<VideoQuality> findTrackByUid(int uid) {
        for (MediaTrack<VideoQuality> item : videoTrackList) {
            if (uid == item.getUid()) {
                return item;
            }
        }
        return null;
    }
}
