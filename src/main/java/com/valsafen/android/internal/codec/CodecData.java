package com.valsafen.android.internal.codec;

import android.media.MediaFormat;

/**
 * The format of a track's samples, shared by the samples of one init segment.
 */
public final class CodecData {
    private final MediaFormat mediaFormat;

    public CodecData(MediaFormat mediaFormat) {
        this.mediaFormat = mediaFormat;
    }

    public MediaFormat getMediaFormat() {
        return mediaFormat;
    }

    /** The integer of this key, 0 when the format has none. */
    public int getInteger(String key) {
        return mediaFormat.containsKey(key) ? mediaFormat.getInteger(key) : 0;
    }

    public String getString(String key) {
        return mediaFormat.getString(key);
    }

    @Override
    public String toString() {
        return mediaFormat.toString();
    }
}
