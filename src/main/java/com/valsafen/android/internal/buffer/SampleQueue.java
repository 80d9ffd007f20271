/*
 * The contract for a sample queue: enqueue with an int status, dequeue, stop and flush.
 */
package com.valsafen.android.internal.buffer;

public interface SampleQueue {
  int queueSample(Sample sample);
  Sample dequeueSample();
  void stop();
  void flush();
}
