package com.valsafen.android.internal.buffer;

import java.nio.ByteBuffer;

public class EndOfStreamChunk extends InputChunk {

  public EndOfStreamChunk(int streamId, ByteBuffer data) {
    super(streamId, data, 0);
  }

  @Override
  public boolean isEndOfStream() {
    return true;
  }
}
