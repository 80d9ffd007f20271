/*
 * Buffers decoded audio samples in a SampleBuffer before rendering and keeps the AVSynchronizer's
 * audio latency in step with the buffered amount. submitSample bounds the buffer, fixes timing for
 * samples that ask for it, and appends the sample. dequeueSample reads and discards the head
 * sample and reports the latency to the metrics collector. flush, stop, dequeueSample and
 * submitSample are synchronized on the instance.
 */
package com.valsafen.android.internal.buffer;

import android.media.MediaFormat;

import com.valsafen.android.internal.util.BufferConfig;
import com.valsafen.mediacodec.metrics.HespMetricsCollector;
import com.valsafen.mediacodec.playerext.AVSynchronizer;

public class LatencyCompensator {
  public SampleBuffer renderer = new SampleBuffer(SampleBuffer.TrackType.AUDIO_RENDER);
  public AVSynchronizer synchronizer;

  public LatencyCompensator(AVSynchronizer synchronizer) {
    this.synchronizer = synchronizer;
  }

  public void reset() {
    renderer.clear();
    synchronizer.setAudioLatency(0);
  }
  public synchronized void flush() {
    reset();
  }

  public synchronized void stop() {
    renderer.appendPadding();
  }

  public synchronized Sample dequeueSample() {
    Sample sample = renderer.readSample();
    if (sample != null) {
      synchronizer.setAudioLatency(renderer.getLatency());
      renderer.discardCurrent();
    }
    reportLatency(sample == null);

    return sample;
  }

  public synchronized int submitSample(Sample sample) {
    int ret;

    // Above the configured maximum, older data is discarded to make room for this sample. If that
    // fails, 1 is returned and the sample is not added.
    if (renderer.getTotalLength() > BufferConfig.getMaxBufferLength()) {
      if (!renderer.discardUntil(sample.getSize())) {
        return 1;
      }
    }
    if (sample.needsTimingUpdate()) {
      updateSampleDuration(sample);
    }
    ret = renderer.addSample(sample);
    // If adding fails, the buffer is cleared and the sample is added again as a ClearSample with
    // the same timing, data and track, and the result of that second attempt is returned.
    if (ret != 0) {
      renderer.clear();
      ClearSample clearSample = new ClearSample(sample.getDecodeTime(),sample.getData(),sample.getDuration(),sample.getPresentationTime());
      clearSample.setTrack(sample.getTrack());
      ret = renderer.addSample(clearSample);
    }
    synchronizer.setAudioLatency(renderer.getLatency());
    return ret;
  }

  public final void updateSampleDuration(Sample sample) {
    MediaFormat format = sample.getFormat();
    // Example: 19200 bytes at 48000 Hz stereo gives 19200 * 1000000 / 48000 / 2 / 2 = 100000
    // microseconds.
    double channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    double sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    // 16-bit PCM: bytes / rate / channels / 2 bytes per sample, in microseconds
    long duration = (long) (((double)sample.getData().remaining() * 1000000) / sampleRate / channels / 2);
    // When samples are already buffered, the new sample starts at the buffered end time, so
    // buffered audio stays contiguous. With an empty buffer the sample keeps its own times.
    if (renderer.hasSamples()) {
      sample.setDecodeTime(renderer.getEndTime());
      sample.setPresentationTime(renderer.getEndTime());
    }
    sample.setDuration(duration);
  }

  public final void reportLatency(boolean underrun) {
    // A null dequeue counts as an underrun and reports zero latency.
    if (underrun) {
      HespMetricsCollector.getCollector().updateAudioLatencyDecoded(0);
    } else {
      HespMetricsCollector.getCollector().updateAudioLatencyDecoded(renderer.getLatency());
    }
  }
}
