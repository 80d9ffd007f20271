/*
 * A block of incoming media bytes tagged with its source stream ID and a timestamp. A null data
 * buffer marks the end of the stream, and subclasses mark init segments.
 */
package com.valsafen.android.internal.buffer;

import com.valsafen.android.internal.util.ByteBufferUtils;

import java.nio.ByteBuffer;

public class InputChunk {
  public final int streamId;
  public ByteBuffer data;
  public long timestamp;

  public InputChunk(int streamId, ByteBuffer data, long timestamp) {
    this.data = data;
    this.streamId = streamId;
    this.timestamp = timestamp;
  }

  public int getStreamId() {
    return streamId;
  }

  public ByteBuffer getData() {
    return data;
  }
  public boolean isEmpty() {
    return data == null;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public boolean isInitSegment() {
    return false;
  }

  /**
   * The bytes are copied with ByteBufferUtils.copy and the stream ID becomes -1. The init-segment
   * type is kept, and media chunks also keep their timestamp.
   */
  public InputChunk copyDetached() {
    return isInitSegment() ? new InitSegmentChunk(-1, ByteBufferUtils.copy(data)) : new InputChunk(-1, ByteBufferUtils.copy(data), timestamp);
  }

  public void setData(ByteBuffer data) {
    this.data = data;
  }
}
