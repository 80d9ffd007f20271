/*
 * Stores segment metadata entries parsed from JSON, one file per entry. It filters stored entries
 * by byte size, manifest URL, quality id, references, segment URL with byte range, or start and
 * end times. add builds the file path from the first reference and the MD5 of the key, as
 * SegmentCollection does, and writes through the base class. Each filter passes a predicate to the
 * base filter method, and its results come back through the callback.
 */
package com.valsafen.android.core.cache.model.collection;

import com.valsafen.android.core.cache.model.SegmentMetadataEntry;
import com.valsafen.android.core.player.Callback;
import com.valsafen.android.internal.collections.HashUtil;
import com.valsafen.android.internal.collections.Logger;
import com.valsafen.android.internal.util.gson.ValsaFenSerializer;

import java.util.ArrayList;
import java.util.Arrays;

public class SegmentMetadataCollection extends Collection<SegmentMetadataEntry> {
    public SegmentMetadataCollection(String cachePath) {
        super(cachePath, "segments_metadata");
    }

    @Override
    public void add(String segmentMetadataRawData) {
        Logger.logVerbose("THEO_Cache", "SegmentMetadataCollection add: " + segmentMetadataRawData);
        SegmentMetadataEntry segmentMetadataEntry = ValsaFenSerializer.fromJson(segmentMetadataRawData, SegmentMetadataEntry.class);
        // An empty references array makes this throw ArrayIndexOutOfBoundsException before
        // anything is written.
        String dirName = segmentMetadataEntry.getReferences()[0];
        String fileName = HashUtil.INSTANCE.md5(segmentMetadataEntry.getKey());
        String path = this.cachePath + dirName + "/" + this.currentDir + "/" + fileName;
        this.writeEntryToFile(path, segmentMetadataEntry);
    }

    public void filterByByteSize(int byteSize, Callback<ArrayList<SegmentMetadataEntry>> callback) {
        Logger.logVerbose("THEO_Cache", "SegmentMetadataCollection - filterByByteSize: " + byteSize);
        // Exact equality: a byteSize of 1024 matches only entries whose byte size is exactly 1024.
        filter(callback, segmentMetadataEntry -> segmentMetadataEntry.getByteSize() == byteSize);
    }

    public void filterByManifestURL(String manifestURL, Callback<ArrayList<SegmentMetadataEntry>> callback) {
        Logger.logVerbose("THEO_Cache", "SegmentMetadataCollection - filterByManifestURL: " + manifestURL);
        filter(callback, segmentMetadataEntry -> segmentMetadataEntry.getManifestURL().equals(manifestURL));
    }

    public void filterByQualityId(String qualityId, Callback<ArrayList<SegmentMetadataEntry>> callback) {
        Logger.logVerbose("THEO_Cache", "SegmentMetadataCollection - filterByQualityId: " + qualityId);
        filter(callback, segmentMetadataEntry -> segmentMetadataEntry.getQualityId().equals(qualityId));
    }

    public void filterByReferences(String[] references, Callback<ArrayList<SegmentMetadataEntry>> callback) {
        Logger.logVerbose("THEO_Cache", "SegmentMetadataCollection - filterByReferences: " + Arrays.toString(references));
        // Arrays.equals needs the same length and the same strings in the same order, so {"a","b"}
        // does not match {"b","a"}; two null arrays count as equal.
        filter(callback, segmentMetadataEntry -> Arrays.equals(segmentMetadataEntry.getReferences(), references));
    }

    public void filterBySegmentURL(String segmentURLsegmentByteRange, Callback<ArrayList<SegmentMetadataEntry>> callback) {
        Logger.logVerbose("THEO_Cache", "SegmentMetadataCollection - filterBySegmentURL: " + segmentURLsegmentByteRange);
        filter(callback, segmentMetadataEntry -> segmentMetadataEntry.getSegmentURLsegmentByteRange().equals(segmentURLsegmentByteRange));
    }

    public void filterByStartsAndEnds(double[] startsAndEnds, Callback<ArrayList<SegmentMetadataEntry>> callback) {
        Logger.logVerbose("THEO_Cache", "SegmentMetadataCollection - filterByStartsAndEnds: " + Arrays.toString(startsAndEnds));
        // Arrays.equals on doubles compares bit patterns, so NaN matches NaN but 0.0 does not
        // match -0.0. Times must match exactly, with no tolerance.
        filter(callback, segmentMetadataEntry -> Arrays.equals(segmentMetadataEntry.getStartsAndEnds(), startsAndEnds));
    }
}
