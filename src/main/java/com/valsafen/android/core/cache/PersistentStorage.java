/*
 * Roots six on-disk entry collections at one cache directory and hands them out through getters.
 * The constructor derives the root once and passes that same path to every collection. Each
 * collection then lays its files out under the same per-task subdirectories and tells its own
 * files apart by a subfolder name. The class holds nothing beyond these final references, and each
 * getter returns the same instance on every call.
 */
package com.valsafen.android.core.cache;

import com.valsafen.android.core.cache.model.collection.CachingTaskCollection;
import com.valsafen.android.core.cache.model.collection.LicenseCollection;
import com.valsafen.android.core.cache.model.collection.ManifestCollection;
import com.valsafen.android.core.cache.model.collection.ProgressiveCollection;
import com.valsafen.android.core.cache.model.collection.SegmentCollection;
import com.valsafen.android.core.cache.model.collection.SegmentMetadataCollection;

public class PersistentStorage {
    private final String cachePath;
    private final CachingTaskCollection cachingTasks;
    private final LicenseCollection licenses;
    private final ManifestCollection manifests;
    private final ProgressiveCollection progressives;
    private final SegmentMetadataCollection segmentMetadata;
    private final SegmentCollection segments;

    public PersistentStorage(String storageFilesDir) {
        // The trailing slash matters because collections append a directory name straight onto
        // this path, e.g. "base" becomes "base/cache/" and then "base/cache/<dir>/...".
        this.cachePath = storageFilesDir + "/cache/";

        cachingTasks = new CachingTaskCollection(cachePath);
        licenses = new LicenseCollection(cachePath);
        manifests = new ManifestCollection(cachePath);
        segmentMetadata = new SegmentMetadataCollection(cachePath);
        segments = new SegmentCollection(cachePath);
        progressives = new ProgressiveCollection(cachePath);
    }

    public CachingTaskCollection getCachingTasks() {
        return cachingTasks;
    }
    public LicenseCollection getLicenses() {
        return licenses;
    }
    public ManifestCollection getManifests() {
        return manifests;
    }
    public ProgressiveCollection getProgressives() {
        return progressives;
    }
    public SegmentMetadataCollection getSegmentMetadata() {
        return segmentMetadata;
    }
    public SegmentCollection getSegments() {
        return segments;
    }
}
