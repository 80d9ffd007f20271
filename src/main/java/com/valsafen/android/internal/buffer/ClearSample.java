/*
 * A video sample flagged as not encrypted; it keeps the sync flag from VideoSample and null crypto
 * info from Sample.
 */
package com.valsafen.android.internal.buffer;

import java.nio.ByteBuffer;

public class ClearSample extends VideoSample {
  public ClearSample(long decodeTime, ByteBuffer data, long duration, long presentationTime) {
    super(decodeTime, data, duration, presentationTime);
  }

  @Override
  public boolean isEncrypted() {
    return false;
  }
}
