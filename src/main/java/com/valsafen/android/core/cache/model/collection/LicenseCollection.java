/*
 * Keeps license entries, built from JSON strings, in a licenses subfolder of the task directory
 * named by the entry's first reference, with the MD5 of the key as file name. Lookups match either
 * the offline license key set id or the exact references array through the base filter scan.
 */
package com.valsafen.android.core.cache.model.collection;

import com.valsafen.android.core.cache.model.LicenseEntry;
import com.valsafen.android.core.player.Callback;
import com.valsafen.android.internal.collections.HashUtil;
import com.valsafen.android.internal.collections.Logger;
import com.valsafen.android.internal.util.gson.ValsaFenSerializer;

import java.util.ArrayList;
import java.util.Arrays;

public class LicenseCollection extends Collection<LicenseEntry> {

    public LicenseCollection(String cachePath) {
        super(cachePath, "licenses");
    }

    @Override
    public void add(String value) {
        Logger.logVerbose(LOG_TAG, "LicenseCollection add: " + value);
        LicenseEntry entry = ValsaFenSerializer.fromJson(value, LicenseEntry.class);
        // Requires a non-empty references array, and only the first reference picks the task
        // directory, e.g. references {"t1","t2"} stores under cache/t1/licenses/.
        String dir = entry.getReferences()[0];
        String fileName = HashUtil.INSTANCE.md5(entry.getKey());
        this.writeEntryToFile(this.cachePath + dir + "/" + this.currentDir + "/" + fileName, entry);
    }

    public void filterByOfflineLicenseKeySetId(String keySetId, Callback<ArrayList<LicenseEntry>> callback) {
        Logger.logVerbose(LOG_TAG, "LicenseCollection - filterByOfflineLicenseKeySetId: " + keySetId);
        this.filter(callback, entry -> entry.getOfflineLicenseKeySetId().equals(keySetId));
    }

    public void filterByReferences(String [] references, Callback<ArrayList<LicenseEntry>> callback) {
        Logger.logVerbose(LOG_TAG, "LicenseCollection - filterByReferences: " + Arrays.toString(references));
        // Arrays.equals needs the same elements in the same order, so {"a","b"} does not match
        // {"b","a"}.
        this.filter(callback, entry -> Arrays.equals(entry.getReferences(), references));
    }
}
