/*
 * Declares the Serializable records of the persistent cache: a caching task with its source,
 * parameters and progress, and licenses, manifests, segments and segment metadata.
 */
package com.valsafen.android.core.cache.model

import com.valsafen.android.api.cache.CachingParameters
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.cacheservice.CachingTaskProgress
import java.io.Serializable

// The entries of the persistent cache storage, each stored under the md5 of its key.

interface Entry : Serializable {
    /**
     * Each entry is identified by its key.
     */
    val key: String
}

/**
 * The only entry without a references array.
 */
class CachingTaskEntry(
    override val key: String,
    val id: String,
    val sourceDescription: SourceDescription,
    val parameters: CachingParameters,
    val progress: CachingTaskProgress,
) : Entry

/**
 * Holds the key set id of an offline license and the entries that refer to it.
 */
class LicenseEntry(override val key: String, val references: Array<String>, val offlineLicenseKeySetId: String) : Entry

/**
 * Stores the requested location URL and the response URL separately, as the two can differ.
 */
class ManifestEntry(
    override val key: String,
    val references: Array<String>,
    val locationURL: String,
    val responseURL: String,
) : Entry

class SegmentEntry(
    override val key: String,
    val references: Array<String>,
    val manifestURL: String,
    val segmentURLsegmentByteRange: String,
) : Entry

/**
 * Stores the segment's byte size and its start and end times as one flat double array.
 */
class SegmentMetadataEntry(
    override val key: String,
    val references: Array<String>,
    val manifestURL: String,
    val qualityId: String,
    val segmentURLsegmentByteRange: String,
    val byteSize: Int,
    val startsAndEnds: DoubleArray,
) : Entry
