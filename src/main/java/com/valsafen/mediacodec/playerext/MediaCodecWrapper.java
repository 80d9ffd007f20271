/*
 * Asks a MediaCodec what it can do for one MIME type: whether it supports adaptive playback, and
 * the upper bounds of its supported widths and heights. These are packed into an immutable value.
 * Any RuntimeException during the query, such as a type the codec does not support, gives false
 * and 0x0 instead, which isMaxValues reports as unknown.
 */
package com.valsafen.mediacodec.playerext;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;

/**
 * What a video decoder can do: change resolution without a reset (adaptive playback), and its largest size.
 */
public final class MediaCodecWrapper {
    private MediaCodecWrapper() {
    }

    public static VideoDecoderCapabilities getVideoCapabilities(MediaCodec codec, String mime) {
        try {
            MediaCodecInfo.CodecCapabilities capabilities = codec.getCodecInfo().getCapabilitiesForType(mime);
            // A non-video type has no video capabilities (null), so both bounds become 0 rather
            // than throwing.
            MediaCodecInfo.VideoCapabilities video = capabilities.getVideoCapabilities();
            return new VideoDecoderCapabilities(
                    capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback),
                    video == null ? 0 : video.getSupportedWidths().getUpper(),
                    video == null ? 0 : video.getSupportedHeights().getUpper());
        } catch (RuntimeException e) {
            // a decoder that can't tell: no adaptive playback, size unknown
            return new VideoDecoderCapabilities(false, 0, 0);
        }
    }

    public static final class VideoDecoderCapabilities {
        public final boolean dashing;
        public final int maxwidth;
        public final int maxheight;

        VideoDecoderCapabilities(boolean dashing, int maxwidth, int maxheight) {
            this.dashing = dashing;
            this.maxwidth = maxwidth;
            this.maxheight = maxheight;
        }

        /**
         * True only when both bounds are known; a 0 in either means there was no video capability
         * or the query failed.
         */
        public boolean isMaxValues() {
            return maxwidth > 0 && maxheight > 0;
        }

        @Override
        public String toString() {
            return "dashing: " + dashing + " max: " + maxwidth + "x" + maxheight;
        }
    }
}
