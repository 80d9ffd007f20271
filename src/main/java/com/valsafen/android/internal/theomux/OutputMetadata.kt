/*
 * Stream details reported with transmuxer output: PIDs, codec strings, SPS/PPS NAL units, first
 * timestamps and frame rate.
 */
package com.valsafen.android.internal.theomux

class OutputMetadata(
        @JvmField var videoPid: Short,
        @JvmField var audioPid: Short,
        @JvmField var videoCodec: String?,
        @JvmField var audioCodec: String?,
        @JvmField var spsNal: ByteArray?,
        @JvmField var ppsNal: ByteArray?,
        @JvmField var firstDecodeTimestamp: TimestampWithBase,
        @JvmField var firstPresentationTimestamp: TimestampWithBase,
        @JvmField var firstVideoPresentationTimestamp: TimestampWithBase?,
        @JvmField var programMapTablePid: Short,
        @JvmField var videoFrameRate: Double?
)
