/*
 * An end-of-stream marker sample with no data, zero duration, and a presentation time equal to its
 * decode time.
 */
package com.valsafen.android.internal.buffer;

public class EndOfStreamSample extends Sample {
  public EndOfStreamSample(long decodeTime) {
    super(decodeTime, null, 0, decodeTime);
  }

  @Override
  public boolean isEndOfStream() {
    return true;
  }
}
