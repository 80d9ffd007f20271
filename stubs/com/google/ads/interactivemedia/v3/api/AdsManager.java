// Stand-in for Google IMA's AdsManager (the IMA SDK; see ImaSdkFactory): plays the pod of a VAST answer on the app's
// VideoAdPlayer. init: LOADED; start: CONTENT_PAUSE_REQUESTED, then each ad loaded and played (LOADED for the ads
// after the first); STARTED, PAUSED and RESUMED, AD_PROGRESS with the quartiles, COMPLETED follow what the player tells
// its callback, and a failing ad is an ad error; after the last ad, CONTENT_RESUME_REQUESTED and ALL_ADS_COMPLETED.
// A VAST answer has no ad rules, so no cue points.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.Collections;
import java.util.List;

public final class AdsManager extends BaseManager {
    private final List<Ad> ads;
    private final VideoAdPlayer player;
    private int index = -1;
    private boolean playing;
    private boolean paused;

    private final VideoAdPlayer.VideoAdPlayerCallback callback = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onPlay(AdMediaInfo adMediaInfo) {
            if (!isCurrent(adMediaInfo)) return;
            if (playing) fire(AdEvent.AdEventType.RESUMED, current());
            else started(current());
            playing = true;
            paused = false;
        }

        @Override
        public void onPause(AdMediaInfo adMediaInfo) {
            if (isCurrent(adMediaInfo)) fire(AdEvent.AdEventType.PAUSED, current());
        }

        @Override
        public void onAdProgress(AdMediaInfo adMediaInfo, VideoProgressUpdate progress) {
            if (isCurrent(adMediaInfo) && progress.getDurationMs() > 0) {
                progress(current(), (double) progress.getCurrentTimeMs() / progress.getDurationMs());
            }
        }

        @Override
        public void onEnded(AdMediaInfo adMediaInfo) {
            if (!isCurrent(adMediaInfo)) return;
            completed(current());
            next();
        }

        @Override
        public void onError(AdMediaInfo adMediaInfo) {
            if (!isCurrent(adMediaInfo)) return;
            fireError("The ad " + current().getAdId() + " could not be played");
            next();
        }

        // The pod plays when started, not at the end of the content
        @Override
        public void onContentComplete() {
        }
    };

    AdsManager(List<Ad> ads, VideoAdPlayer player) {
        this.ads = ads;
        this.player = player;
    }

    @Override
    public void init() {
        player.addCallback(callback);
        fire(AdEvent.AdEventType.LOADED, ads.get(0));
    }

    public void init(AdsRenderingSettings settings) {
        init();
    }

    public void start() {
        if (index >= 0) return;
        index = 0;
        fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED, current());
        main.post(this::playCurrent);
    }

    public void pause() {
        if (!playing || paused) return;
        paused = true;
        player.pauseAd(current().mediaInfo);
    }

    public void resume() {
        if (!paused) return;
        player.playAd(current().mediaInfo);
    }

    // Skips the playing ad once its skip offset has passed
    public void skip() {
        if (!playing) return;
        Ad ad = current();
        if (ad.getSkipTimeOffset() < 0 || player.getAdProgress().getCurrentTimeMs() < ad.getSkipTimeOffset() * 1000) return;
        player.stopAd(ad.mediaInfo);
        fire(AdEvent.AdEventType.SKIPPED, ad);
        next();
    }

    // Ends the pod: the playing ad stops and the content resumes
    public void discardAdBreak() {
        if (index < 0 || index >= ads.size()) return;
        player.stopAd(current().mediaInfo);
        index = ads.size() - 1;
        next();
    }

    // The stand-in has no UI of its own to focus
    public void focus() {
    }

    public List<Float> getAdCuePoints() {
        return Collections.emptyList();
    }

    public VideoProgressUpdate getAdProgress() {
        return playing ? player.getAdProgress() : VideoProgressUpdate.VIDEO_TIME_NOT_READY;
    }

    public AdProgressInfo getAdProgressInfo() {
        return null;
    }

    @Override
    public void destroy() {
        super.destroy();
        player.removeCallback(callback);
        if (playing) player.stopAd(current().mediaInfo);
        playing = false;
    }

    private Ad current() {
        return ads.get(index);
    }

    private boolean isCurrent(AdMediaInfo adMediaInfo) {
        return !destroyed && index >= 0 && index < ads.size() && current().mediaInfo == adMediaInfo;
    }

    private void playCurrent() {
        if (destroyed) return;
        player.loadAd(current().mediaInfo, current().getAdPodInfo());
        player.playAd(current().mediaInfo);
    }

    private void next() {
        playing = false;
        paused = false;
        if (++index < ads.size()) {
            fire(AdEvent.AdEventType.LOADED, current());
            main.post(this::playCurrent);
        } else {
            fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED, null);
            fire(AdEvent.AdEventType.ALL_ADS_COMPLETED, null);
        }
    }
}
