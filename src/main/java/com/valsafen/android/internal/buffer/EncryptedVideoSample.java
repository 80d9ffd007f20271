/*
 * An encrypted sample for video that differs from EncryptedSample only in that every instance
 * reports itself as a sync sample. It passes all arguments unchanged to the parent constructor.
 */
package com.valsafen.android.internal.buffer;

import org.mp4parser.boxes.iso23001.part7.CencSampleAuxiliaryDataFormat;

import java.nio.ByteBuffer;

public class EncryptedVideoSample extends EncryptedSample {
  public EncryptedVideoSample(long decodeTime, ByteBuffer data, long duration, long presentationTime, int cryptMode, byte[] iv, byte[] keyId, CencSampleAuxiliaryDataFormat.Pair[] pairs, int encryptedBlockNumber, int skipBlockNumber) {
    super(decodeTime, data, duration, presentationTime, cryptMode, iv, keyId, pairs, encryptedBlockNumber, skipBlockNumber);
  }

  @Override
  public boolean isSync() {
    return true;
  }
}
