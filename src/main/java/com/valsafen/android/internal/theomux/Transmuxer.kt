/*
 * Lazily created singleton exposing native conversions of MPEG-TS or raw audio into fragmented
 * MP4.
 */
package com.valsafen.android.internal.theomux

class Transmuxer private constructor() {
        companion object {
                private val _instance: Lazy<Transmuxer> = lazy { Transmuxer() }
@JvmStatic
                fun instance(): Transmuxer {
                        return _instance.value
                }
        }

        /**
         * Loads the native library once, on the first instance() call.
         */
        init {
                System.loadLibrary("theomux")
        }

        external fun mpegtsToFmp4(input: Input): Output
        external fun rawAudioToFmp4(input: Input): Output
}
