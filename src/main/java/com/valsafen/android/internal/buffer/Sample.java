/*
 * The base media sample: a data buffer with decode time, presentation time and duration, plus the
 * codec track it belongs to. Subclasses override the boolean flags and the crypto accessors. The
 * base defaults are not sync, isEncrypted true, no key ID or crypto info, and no timing update
 * needed.
 */
package com.valsafen.android.internal.buffer;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.valsafen.android.internal.codec.CodecData;

import java.nio.ByteBuffer;

public class Sample {

  public long decodeTime;
  public ByteBuffer data;
  public long duration;
  public long presentationTime;
  public CodecData track;

  @Override
  public String toString() {
    return " Synchro: "+isSync() + " Dts: "+decodeTime + " Pts: "+presentationTime +" length: "+(data == null ? 0 : data.remaining());
  }

  public Sample(long decodeTime, ByteBuffer data, long duration, long presentationTime) {
    this.decodeTime = decodeTime;
    this.data = data;
    this.duration = duration;
    this.presentationTime = presentationTime;
  }

  public long getDecodeTime() {
    return decodeTime;
  }

  public boolean isSync() {
    return false;
  }

  public boolean isSubSampleEncrypted() {
    return false;
  }

  public boolean isPatternEncrypted() {
    return false;
  }

  public ByteBuffer getData() {
    return data;
  }

  /**
   * Size is the buffer limit, not the remaining bytes, so it counts from index zero whatever the
   * position is; null data gives 0.
   */
  public long getSize() {
    return (data == null)? 0 : data.limit();
  }
  public long getDuration() {
    return duration;
  }

  public byte[] getKeyId() {
    return null;
  }

  public MediaCodec.CryptoInfo getCryptoInfo() {
    return null;
  }

  public boolean isEncrypted() {
    return true;
  }

  public boolean isEndOfStream() {
    return false;
  }

  public CodecData getTrack() {
    return track;
  }

  /**
   * The comparison is by identity, so an equal but distinct CodecData does not match.
   */
  public boolean matchesTrack(CodecData track) {
    return this.track == track;
  }

  public void setTrack(CodecData track) {
    this.track = track;
  }

  /**
   * A track must be set first, or this throws NullPointerException.
   */
  public MediaFormat getFormat() {
    return track.getMediaFormat();
  }

  public long getPresentationTime() {
    return presentationTime;
  }

  /**
   * When this returns true, LatencyCompensator recomputes the duration and start times before
   * buffering the sample.
   */
  public boolean needsTimingUpdate() {
    return false;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public void setDecodeTime(long decodeTime) {
    this.decodeTime = decodeTime;
  }

  public void setPresentationTime(long presentationTime) {
    this.presentationTime = presentationTime;
  }
}
