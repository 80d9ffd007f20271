/*
 * Pull-side contract for buffered samples, with the result codes that sample-adding and queueing
 * methods return.
 */
package com.valsafen.android.internal.buffer;

import java.util.List;

public interface SampleSource {

    int RESULT_OK = 0;
    int RESULT_GAP = 1;
    int RESULT_DISCONTINUITY = 2;
    int RESULT_DROPPED = 3;
    int RESULT_ERROR = 4;
    int RESULT_NO_SINK = 5;

    long seekTo(long time);

    List<Long> getTimestamps();

    void clean();

    void destroy();

    Sample nextSample();
}
