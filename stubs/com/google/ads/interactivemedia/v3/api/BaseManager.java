// Stand-in for Google IMA's BaseManager (the IMA SDK; see ImaSdkFactory): the listeners of an AdsManager or a
// StreamManager, and the events of an ad's progress and end. Each event is posted to the main looper, not sent in the call.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseManager {
    private static final AdEvent.AdEventType[] QUARTILES = {
            AdEvent.AdEventType.FIRST_QUARTILE, AdEvent.AdEventType.MIDPOINT, AdEvent.AdEventType.THIRD_QUARTILE};

    final Handler main = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private int quartiles;
    boolean destroyed;

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void removeAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.remove(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    public abstract void init();

    public void destroy() {
        destroyed = true;
    }

    void fire(AdEvent.AdEventType type, Ad ad) {
        AdEvent event = new AdEvent(type, ad, Collections.emptyMap());
        main.post(() -> {
            if (!destroyed) for (AdEvent.AdEventListener listener : eventListeners) listener.onAdEvent(event);
        });
    }

    void fireError(String message) {
        AdErrorEvent event = new AdErrorEvent(new AdError(message, null));
        main.post(() -> {
            if (!destroyed) for (AdErrorEvent.AdErrorListener listener : errorListeners) listener.onAdError(event);
        });
    }

    void started(Ad ad) {
        quartiles = 0;
        fire(AdEvent.AdEventType.STARTED, ad);
    }

    // AD_PROGRESS, then each quartile the ad's played share (0..1) passed
    void progress(Ad ad, double played) {
        fire(AdEvent.AdEventType.AD_PROGRESS, ad);
        quartiles(ad, played);
    }

    // The quartiles not passed yet, then COMPLETED
    void completed(Ad ad) {
        quartiles(ad, 1);
        fire(AdEvent.AdEventType.COMPLETED, ad);
    }

    private void quartiles(Ad ad, double played) {
        while (quartiles < 3 && played >= (quartiles + 1) / 4.0) fire(QUARTILES[quartiles++], ad);
    }
}
