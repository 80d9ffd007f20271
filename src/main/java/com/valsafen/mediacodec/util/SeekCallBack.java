package com.valsafen.mediacodec.util;

/**
 * Told when a seek of the pipeline has landed, or why it did not.
 */
public interface SeekCallBack {
    void onSeekComplete();

    void onSeekError(String error);
}
