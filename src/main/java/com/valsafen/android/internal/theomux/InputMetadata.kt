/*
 * Optional mutable hints for transmuxer input: SPS/PPS NAL bytes and stream PIDs, null by default.
 */
package com.valsafen.android.internal.theomux

class InputMetadata(
        @JvmField var spsNal: ByteArray? = null,
        @JvmField var ppsNal: ByteArray? = null,
        @JvmField var videoPid: Short? = null,
        @JvmField var audioPid: Short? = null,
        @JvmField var programMapTablePid: Short? = null
)
