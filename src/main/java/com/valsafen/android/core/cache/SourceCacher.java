package com.valsafen.android.core.cache;

import com.valsafen.android.api.cache.CachingParameters;
import com.valsafen.android.api.cache.CachingTaskError;
import com.valsafen.android.api.cache.CachingTaskStatus;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.source.drm.DRMConfiguration;
import com.valsafen.android.core.jsenv.http.HttpClientBridge;
import com.valsafen.android.core.player.TimeRanges;
import com.valsafen.mediacodec.bridge.MediaControllerFactory;

import java.util.List;
import java.util.UUID;

/**
 * A caching task for one source. It exposes progress figures, start, pause and removal of cached
 * data, and offline DRM key renewal.
 */
public interface SourceCacher {
    /**
     * Receives the error, progress, state-change and offline license notifications of the task it
     * is registered on.
     */
    interface EventsListener {

        void onError(CachingTaskError error);

        void onFinishOfflineLicenseCreation();

        void onOfflineLicenseEvent(List<UUID> keySetIds, CachingTaskError error, boolean isCreatingLicense);

        void onProgress();

        void onStartOfflineLicenseCreation();

        void onStateChange(CachingTaskStatus cachingTaskStatus);
    }

    /**
     * Get the total number of bytes.
     * @return The number of bytes.
     */
    double getBytes();
    /**
     * Get the total number of bytes cached so far.
     * @return The number of bytes cached.
     */
    double getBytesCached();
    /**
     * Get the cached time ranges in seconds.
     * @return The cached time ranges.
     */
    TimeRanges getCached();
    /**
     * Get the total duration of the source in seconds.
     * @return The total duration of the source.
     */
    double getDuration();
    /**
     * Get the cached part in percentage.
     * @return The cached part in percentage.
     */
    double getPercentageCached();
    /**
     * Get the total number of seconds cached so far.
     * @return The number of seconds cached.
     */
    double getSecondsCached();

    /**
     * Supplies the task id, the source to cache, its caching parameters, and the HTTP bridge and
     * media controller factory the task is given.
     */
    void init(String id, SourceDescription sourceDescription, CachingParameters cachingParameters, HttpClientBridge httpClientBridge, MediaControllerFactory mediaControllerFactory);
    /**
     * Pause the caching task.
     */
    void pause();
    /**
     * Remove all cached data for this caching task.
     */
    void removeAll();
    /**
     * Remove all locally cached files for this caching task.
     */
    void removeFiles();
    /**
     * Renew the offline DRM key.
     * @param drmConfiguration The DRM configuration.
     */
    void renew(DRMConfiguration drmConfiguration);
    /**
     * Set the events listener.
     * @param listener The events listener.
     */
    void setEventsListener(EventsListener listener);
    /**
     * Start the caching task.
     */
    void start();
}
