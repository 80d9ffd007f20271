/*
 * Separate init and media byte segments for the video and audio tracks.
 */
package com.valsafen.android.internal.theomux

class OutputData(
        @JvmField var videoInit: ByteArray,
        @JvmField var audioInit: ByteArray,
        @JvmField var videoMedia: ByteArray,
        @JvmField var audioMedia: ByteArray
)
