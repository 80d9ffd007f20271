/*
 * Stores segment entries, given either as JSON text or as SegmentEntry objects, by writing each to
 * a file, and filters stored entries by manifest URL or by segment URL with byte range. The string
 * form of add deserializes and then calls the object form, so both end at the same path rule.
 */
package com.valsafen.android.core.cache.model.collection;

import com.valsafen.android.core.cache.model.SegmentEntry;
import com.valsafen.android.core.player.Callback;
import com.valsafen.android.internal.collections.HashUtil;
import com.valsafen.android.internal.collections.Logger;
import com.valsafen.android.internal.util.gson.ValsaFenSerializer;

import java.util.ArrayList;

public class SegmentCollection extends Collection<SegmentEntry>  {

    public SegmentCollection(String cachePath) {
        super(cachePath, "segments");
    }

    @Override
    public void add(String segmentRawData) {
        Logger.logVerbose("THEO_Cache", "SegmentCollection add: " + segmentRawData);
        SegmentEntry segmentEntry = ValsaFenSerializer.fromJson(segmentRawData, SegmentEntry.class);
        this.add(segmentEntry);
    }

    public void filterByManifestURL(String manifestURL, Callback<ArrayList<SegmentEntry>> callback) {
        Logger.logVerbose("THEO_Cache", "SegmentCollection - filterByManifestURL: " + manifestURL);
        // Exact, case-sensitive String.equals match; results arrive through the callback, not a
        // return value.
        filter(callback, entry -> entry.getManifestURL().equals(manifestURL));
    }

    public void filterBySegmentURL(String segmentURLsegmentByteRange, Callback<ArrayList<SegmentEntry>> callback) {
        Logger.logVerbose("THEO_Cache", "SegmentCollection - filterBySegmentURL: " + segmentURLsegmentByteRange);
        filter(callback, entry -> entry.getSegmentURLsegmentByteRange().equals(segmentURLsegmentByteRange));
    }

    public void add(final SegmentEntry segment){
        Logger.logVerbose("THEO_Cache", "SegmentCollection add: " + segment.getKey());
        // The first reference names the directory, so references must hold at least one element or
        // this throws ArrayIndexOutOfBoundsException.
        String dirName = segment.getReferences()[0];
        String fileName = HashUtil.INSTANCE.md5(segment.getKey());
        // Entries with the same key and first reference map to the same path, cachePath + ref +
        // "/" + currentDir + "/" + md5(key).
        String path = this.cachePath + dirName + "/" + this.currentDir + "/" + fileName;
        this.writeEntryToFile(path, segment);
    }
}
