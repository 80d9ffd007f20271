/*
 * Holds one encrypted media sample together with the metadata needed to decrypt it, and turns that
 * metadata into a MediaCodec.CryptoInfo for the codec. The constructor copies the key ID and IV
 * into fixed 16-byte arrays. It expands the subsample pairs into parallel arrays of clear and
 * encrypted byte counts. getCryptoInfo then passes those same arrays to the codec, adding an
 * encrypt/skip block pattern only in CBC mode.
 */
package com.valsafen.android.internal.buffer;

import android.media.MediaCodec;

import org.mp4parser.boxes.iso23001.part7.CencSampleAuxiliaryDataFormat;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class EncryptedSample extends Sample {
  /**
   * Both arrays are fixed at 16 bytes. A longer key ID or IV makes the constructor's arraycopy
   * throw, and a shorter one fills only the leading bytes.
   */
  public final byte[] iv = new byte[16];
  public final byte[] keyId = new byte[16];
  public final int cryptMode;
  public int[] clearBytes;
  public final int[] encryptedBytes;
  public final int subSampleCount;
  public final int skipBlockCount;
  public final int encryptedBlockCount;

  @Override
  public String toString() {
    return "Subsamples: " + subSampleCount +
        " numBytesOfClearData: " + Arrays.toString(clearBytes) +
        " IV: " + Arrays.toString(iv) +
        " keyId: " + Arrays.toString(keyId) +
        " mode: " + cryptMode +
        " numBytesOfEncryptedData: " + Arrays.toString(encryptedBytes) +
        " numSubSamples " + subSampleCount +
        " encryptedBlockNumber " + encryptedBlockCount +
        " skipBlockNumber " + skipBlockCount +
        super.toString();
  }

  public EncryptedSample(long decodeTime, ByteBuffer data, long duration, long presentationTime,
      int cryptMode, byte[] iv, byte[] keyId, CencSampleAuxiliaryDataFormat.Pair[] pairs, int encryptedBlockNumber, int skipBlockNumber) {
    super(decodeTime, data, duration, presentationTime);
    this.cryptMode = cryptMode;
    System.arraycopy(keyId, 0, this.keyId, 0, keyId.length);
    if (null != iv) {
      System.arraycopy(iv, 0, this.iv, 0, iv.length);
    }
    // Without subsample pairs the whole sample is one encrypted subsample. For example, a buffer
    // with limit 1000 gives clearBytes {0} and encryptedBytes {1000}.
    if (pairs == null || pairs.length == 0) {
      subSampleCount = 1;
      clearBytes = new int[1];  //all the bytes are encrypted
      encryptedBytes = new int[1];
      encryptedBytes[0] = (int) getSize();

    } else {
      subSampleCount = pairs.length;
      clearBytes = new int[subSampleCount];
      encryptedBytes = new int[subSampleCount];
      // Pair i fills index i of both arrays, and the encrypted count is narrowed to int.
      for (int iPair = 0; iPair < subSampleCount; iPair++) {
        clearBytes[iPair] = pairs[iPair].clear();
        encryptedBytes[iPair] = (int) pairs[iPair].encrypted();
      }
    }
    this.skipBlockCount = skipBlockNumber;
    this.encryptedBlockCount = encryptedBlockNumber;
  }

  public byte[] getIv() {
    return iv;
  }

  @Override
  public byte[] getKeyId() {
    return keyId;
  }

  public int getCryptMode() {
    return cryptMode;
  }

  public int[] getClearBytes() {
    return clearBytes;
  }

  public int[] getEncryptedBytes() {
    return encryptedBytes;
  }

  public int getSubSampleCount() {
    return subSampleCount;
  }

  @Override
  public MediaCodec.CryptoInfo getCryptoInfo() {
    // The arrays are assigned by reference, so the CryptoInfo shares this sample's arrays and
    // later changes to them show through.
    MediaCodec.CryptoInfo cryptoInfo = new MediaCodec.CryptoInfo();
    cryptoInfo.numSubSamples = subSampleCount;
    cryptoInfo.numBytesOfClearData = clearBytes;
    cryptoInfo.numBytesOfEncryptedData = encryptedBytes;
    cryptoInfo.key = keyId;
    cryptoInfo.iv = iv;
    cryptoInfo.mode = cryptMode;
    // A pattern is attached only in CBC mode. For example, encryptedBlockCount 1 and
    // skipBlockCount 9 decrypts one 16-byte block in every ten.
    if (MediaCodec.CRYPTO_MODE_AES_CBC == cryptMode) {
      cryptoInfo.setPattern(new MediaCodec.CryptoInfo.Pattern(encryptedBlockCount, skipBlockCount));
    }
    return cryptoInfo;
  }

  @Override
  public boolean isSubSampleEncrypted() {
    return true;
  }

  @Override
  public boolean isPatternEncrypted() {
      return true;
  }
}
