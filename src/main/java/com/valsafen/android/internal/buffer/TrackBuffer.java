/*
 * Write-side contract for a track's buffer: appending input chunks, removing time ranges,
 * reporting readiness, and exposing its sink and pool.
 */
package com.valsafen.android.internal.buffer;

public interface TrackBuffer {

    void removeRange(long start, long end);

    void setListener(SamplesAddedListener listener);

    boolean appendSample(InputChunk inputChunk);

    boolean isReady();

    void destroy();

    SampleQueue getSink();

    SampleBufferPool getPool();

    interface SamplesAddedListener {
        void onSamplesAdded(boolean added);
    }
}
