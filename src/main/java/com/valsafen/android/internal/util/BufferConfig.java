package com.valsafen.android.internal.util;

/**
 * Sizes and settings of the media pipeline's buffers and threads.
 */
public final class BufferConfig {
    public static final double maxVolume = 1.0;

    private BufferConfig() {
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean isAudio(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }

    /** The priority of the video player's thread. */
    public static int forVideo() {
        return Thread.NORM_PRIORITY + 1;
    }

    /** Bytes of video samples a buffer keeps. */
    public static long getVideoMaxBufferSize() {
        return 64L * 1024 * 1024;
    }

    /** Bytes of audio samples a buffer keeps. */
    public static long getAudioMaxBufferSize() {
        return 8L * 1024 * 1024;
    }

    /** Bytes of decoded audio waiting for the audio output. */
    public static long getMaxBufferLength() {
        return 4L * 1024 * 1024;
    }
}
