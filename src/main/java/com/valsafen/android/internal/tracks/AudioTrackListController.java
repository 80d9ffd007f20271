/*
 * Mirrors a bridge-side list of audio tracks into an AudioTrackList. The constructor copies every
 * track the bridge holds at that moment, wrapping each through AudioMediaTrackAdapter. Only after
 * that does it register itself as the bridge's events listener, so later add, remove and change
 * events update the same list. Remove and change events find the already wrapped track by matching
 * uid through findTrackByUid.
 */
package com.valsafen.android.internal.tracks;

import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.core.player.track.MediaTrackBridge;
import com.valsafen.android.core.player.track.MediaTrackListBridge;
import com.valsafen.android.internal.player.track.mediatrack.AudioMediaTrackImpl;
import com.valsafen.android.internal.videotrack.AudioTrackList;

public class AudioTrackListController implements MediaTrackListBridge.EventsListener {
    private final AudioTrackList audioTrackList;
    private final MediaTrackListBridge audioTrackListBridge;

    public AudioTrackListController(MediaTrackListBridge audioTrackListBridge, AudioTrackList audioTrackList) {
        this.audioTrackListBridge = audioTrackListBridge;
        this.audioTrackList = audioTrackList;

        // Existing tracks are copied before the listener is set, so tracks already present arrive
        // here rather than through onAddTrack.
        for (int i = 0; i < audioTrackListBridge.getLength(); i++) {
            final MediaTrackBridge newAudioTrack = audioTrackListBridge.getItem(i);
            this.audioTrackList.addTrack(new AudioMediaTrackAdapter(newAudioTrack).getAudioTrack());
        }

        this.audioTrackListBridge.setEventsListener(this);
    }

    public AudioTrackList getAudioTrackList() {
        return audioTrackList;
    }

    @Override
    public void onAddTrack(MediaTrackBridge mediaTrackBridge) {
        final AudioMediaTrackImpl addedAudioTrack = new AudioMediaTrackAdapter(mediaTrackBridge).getAudioTrack();
        audioTrackList.addTrack(addedAudioTrack);
    }

    @Override
    public void onRemoveTrack(MediaTrackBridge mediaTrackBridge) {
        // When no listed track has this uid, track is null and that null is what removeTrack
        // receives.
        final MediaTrack<AudioQuality> track = findTrackByUid(mediaTrackBridge.getUid());
        audioTrackList.removeTrack(track);
    }

    @Override
    public void onTrackListChange(MediaTrackBridge mediaTrackBridge) {
        final MediaTrack<AudioQuality> track = findTrackByUid(mediaTrackBridge.getUid());
        audioTrackList.trackListChange(track);
    }

    /**
     * Linear scan in list order that returns the first track whose uid equals the argument, or
     * null when none does, including on an empty list.
     */
    public final MediaTrack<AudioQuality> findTrackByUid(int uid) {
        for (MediaTrack<AudioQuality> item : audioTrackList) {
            if (uid == item.getUid()) {
                return item;
            }
        }
        return null;
    }
}
