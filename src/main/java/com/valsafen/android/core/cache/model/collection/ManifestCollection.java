/*
 * Keeps manifest entries in a manifests subfolder of the task directory named by each entry's
 * first reference, with the MD5 of the entry key as file name. Entries can arrive as JSON or as
 * objects, and the string form is parsed and sent through the object form so both share one
 * layout. Queries match on location URL, response URL or the exact references array through the
 * base filter scan.
 */
package com.valsafen.android.core.cache.model.collection;

import com.valsafen.android.core.cache.model.ManifestEntry;
import com.valsafen.android.core.player.Callback;
import com.valsafen.android.internal.collections.HashUtil;
import com.valsafen.android.internal.collections.Logger;
import com.valsafen.android.internal.util.gson.ValsaFenSerializer;

import java.util.ArrayList;
import java.util.Arrays;

public class ManifestCollection extends Collection<ManifestEntry> {

    public ManifestCollection(String cachePath) {
        super(cachePath, "manifests");
    }

    @Override
    public void add(String value) {
        Logger.logVerbose(LOG_TAG, "ManifestCollection add: " + value);
        ManifestEntry entry = ValsaFenSerializer.fromJson(value, ManifestEntry.class);
        add(entry);
    }
    public void add(ManifestEntry entry) {
        Logger.logVerbose(LOG_TAG, "ManifestCollection add: " + entry.getKey());
        // Assumes at least one reference, and only the first decides where the file goes, so the
        // same key under another first reference becomes a separate file.
        String dir = entry.getReferences()[0];
        String fileName = HashUtil.INSTANCE.md5(entry.getKey());
        this.writeEntryToFile(this.cachePath + dir + "/" + this.currentDir + "/" + fileName, entry);
    }

    public void filterByLocationURL(String locationURL, Callback<ArrayList<ManifestEntry>> callback) {
        Logger.logVerbose(LOG_TAG, "ManifestCollection - filterByLocationURL: " + locationURL);
        // Calls equals on the stored value, so each stored entry needs a non-null location URL for
        // the scan to complete.
        this.filter(callback, entry -> entry.getLocationURL().equals(locationURL));
    }

    public void filterByReferences(String [] references, Callback<ArrayList<ManifestEntry>> callback) {
        Logger.logVerbose(LOG_TAG, "ManifestCollection - filterByReferences: " + Arrays.toString(references));
        this.filter(callback, entry -> Arrays.equals(entry.getReferences(), references));
    }

    public void filterByResponseURL(String responseURL, Callback<ArrayList<ManifestEntry>> callback) {
        Logger.logVerbose(LOG_TAG, "ManifestCollection - filterByResponseURL: " + responseURL);
        // Same exact-match rule as the location URL filter, applied to the response URL.
        this.filter(callback, entry -> entry.getResponseURL().equals(responseURL));
    }
}
