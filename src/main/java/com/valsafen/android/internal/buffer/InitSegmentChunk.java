/*
 * An input chunk flagged as an initialization segment, always with timestamp zero.
 */
package com.valsafen.android.internal.buffer;

import java.nio.ByteBuffer;

public class InitSegmentChunk extends InputChunk {

  public InitSegmentChunk(int streamId, ByteBuffer data) {
    super(streamId, data, 0);
  }

  @Override
  public boolean isInitSegment() {
    return true;
  }
}
