package com.valsafen.android.api.settings;

/**
 * The kind of media a decoder is chosen for.
 */
public enum DecoderType {
    AUDIO,
    VIDEO
}
