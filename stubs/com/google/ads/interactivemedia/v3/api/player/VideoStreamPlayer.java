// Stand-in for Google IMA's VideoStreamPlayer (the IMA SDK; see ImaSdkFactory): the app's player of a DAI stream, which
// the StreamManager hands the stream's URL, asks where the content is, and tells of each ad break.
package com.google.ads.interactivemedia.v3.api.player;

import java.util.HashMap;
import java.util.List;

public interface VideoStreamPlayer {
    void loadUrl(String url, List<HashMap<String, String>> subtitles);

    VideoProgressUpdate getContentProgress();

    int getVolume();

    void addCallback(VideoStreamPlayerCallback callback);

    void removeCallback(VideoStreamPlayerCallback callback);

    void onAdBreakStarted();

    void onAdBreakEnded();

    void onAdPeriodStarted();

    void onAdPeriodEnded();

    void pause();

    void resume();

    void seek(long timeMs);

    interface VideoStreamPlayerCallback {
        void onPause();

        void onResume();

        void onContentComplete();

        void onUserTextReceived(String userText);
    }
}
