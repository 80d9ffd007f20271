/*
 * A sample that differs from Sample only in that every instance reports itself as a sync sample.
 */
package com.valsafen.android.internal.buffer;

import java.nio.ByteBuffer;

public class VideoSample extends Sample {

  public VideoSample(long decodeTime, ByteBuffer data, long duration, long presentationTime) {
    super(decodeTime, data, duration, presentationTime);
  }

  @Override
  public boolean isSync() {
    return true;
  }
}
