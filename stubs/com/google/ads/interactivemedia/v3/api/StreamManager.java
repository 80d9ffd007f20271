// Stand-in for Google IMA's StreamManager (the IMA SDK; see ImaSdkFactory): the DAI stream the stream server answered.
// init hands its URL to the VideoStreamPlayer (loadUrl) and fires CUEPOINTS_CHANGED; then, as the player's content
// progress (asked every 250 ms on the main looper) crosses a break not played yet: AD_BREAK_STARTED, each ad's STARTED,
// AD_PROGRESS with the quartiles and COMPLETED, and AD_BREAK_ENDED once past it.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;

import java.util.ArrayList;
import java.util.List;

public final class StreamManager extends BaseManager {
    private final String url;
    private final List<CuePoint> cuePoints;
    private final List<List<Ad>> breaks;
    private final VideoStreamPlayer player;
    private final Runnable poll = this::poll;
    private CuePoint current;
    private Ad playing;
    private long lastTimeMs = -1;

    StreamManager(String url, List<CuePoint> cuePoints, List<List<Ad>> breaks, VideoStreamPlayer player) {
        this.url = url;
        this.cuePoints = cuePoints;
        this.breaks = breaks;
        this.player = player;
    }

    @Override
    public void init() {
        player.loadUrl(url, new ArrayList<>());
        fire(AdEvent.AdEventType.CUEPOINTS_CHANGED, null);
        main.postDelayed(poll, 250);
    }

    public List<CuePoint> getCuePoints() {
        return cuePoints;
    }

    @Override
    public void destroy() {
        super.destroy();
        main.removeCallbacks(poll);
    }

    private void poll() {
        VideoProgressUpdate progress = player.getContentProgress();
        long timeMs = progress.getCurrentTimeMs();
        if (progress != VideoProgressUpdate.VIDEO_TIME_NOT_READY && timeMs != lastTimeMs) {
            lastTimeMs = timeMs;
            if (current != null && (timeMs < current.getStartTimeMs() || timeMs >= current.getEndTimeMs())) endBreak();
            for (int i = 0; current == null && i < cuePoints.size(); i++) {
                CuePoint cue = cuePoints.get(i);
                if (!cue.played && timeMs >= cue.getStartTimeMs() && timeMs < cue.getEndTimeMs()) {
                    current = cue;
                    player.onAdBreakStarted();
                    fire(AdEvent.AdEventType.AD_BREAK_STARTED, null);
                }
            }
            if (current != null) playAt(timeMs);
        }
        main.postDelayed(poll, 250);
    }

    // The ad of the break at the time: the one before it completes when the next starts
    private void playAt(long timeMs) {
        List<Ad> ads = breaks.get(cuePoints.indexOf(current));
        double adMs = (double) (current.getEndTimeMs() - current.getStartTimeMs()) / ads.size();
        int index = (int) ((timeMs - current.getStartTimeMs()) / adMs);
        Ad ad = ads.get(index);
        if (ad != playing) {
            if (playing != null) completed(playing);
            playing = ad;
            started(ad);
        }
        progress(ad, (timeMs - current.getStartTimeMs() - index * adMs) / adMs);
    }

    private void endBreak() {
        completed(playing);
        current.played = true;
        current = null;
        playing = null;
        player.onAdBreakEnded();
        fire(AdEvent.AdEventType.AD_BREAK_ENDED, null);
    }
}
