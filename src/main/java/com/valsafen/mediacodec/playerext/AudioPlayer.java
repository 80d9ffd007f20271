/*
 * The player thread decodes audio samples, and renderSample copies each decoded PCM chunk into a
 * sample queued in the shared sink. writeDue takes samples back out once the synchronizer's clock
 * plus the output's latency reaches their presentation time, then writes them to an AudioBuffer.
 * That buffer is built lazily and rebuilt when the sample rate or channel count changes. Volume
 * and rate are stored and applied again to each new buffer. pending and audioBuffer are guarded by
 * the instance lock, which is shared by the player thread and the callers of flush, setVolume and
 * setRate.
 */
package com.valsafen.mediacodec.playerext;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.media.PlaybackParams;

import com.valsafen.android.internal.buffer.ByteBufferSample;
import com.valsafen.android.internal.buffer.Sample;
import com.valsafen.android.internal.buffer.SampleQueue;
import com.valsafen.android.internal.buffer.TrackBuffer;
import com.valsafen.android.internal.codec.MediaFormatFactory;
import com.valsafen.android.internal.drm.DefaultDrmController;
import com.valsafen.android.internal.util.BufferConfig;
import com.valsafen.android.internal.util.ByteBufferUtils;

import java.nio.ByteBuffer;

/**
 * The audio twin of VideoPlayer: decodes the track's samples, queues the 16-bit PCM in the pool's sink and writes
 * it to an AudioBuffer of the output format when the clock reaches it.
 */
public class AudioPlayer extends AbstractPlayer implements PlayerConstants {

    private static final String TAG = "HESP_AudioPlayer";
    private static final long POLL_MS = 10;

    private final SampleQueue sink;
    private AudioBuffer audioBuffer;
    /**
     * A sample taken from the sink but not yet due. It is kept between calls so an early return
     * from writeDue does not lose it.
     */
    private Sample pending;
    private double volume = BufferConfig.maxVolume;
    private double rate = 1.0;

    public AudioPlayer(AVSynchronizer synchronizer, DefaultDrmController drmController, TrackBuffer queue) {
        // Runs at two steps above normal thread priority.
        super(new AudioDecoder(synchronizer, drmController), synchronizer, queue, Thread.NORM_PRIORITY + 2, TAG);
        sink = queue.getSink();
        start();
    }

    @Override
    boolean isAudio() {
        return true;
    }

    @Override
    boolean isVideo() {
        return false;
    }

    @Override
    protected int renderSample() {
        // The first output rendered while the synchronizer is audio-seeking ends the seek and
        // leaves the player paused.
        if (synchronizer.isAudioSeeking()) {
            seekFinished();
        }
        long time = hespDecoder.getDecodedTime();
        // Each sample gets its own array sized by the decoder, so the queued PCM does not depend
        // on the decoder's buffer after resetOutputBuffer.
        byte[] pcm = new byte[hespDecoder.getDecodedSize()];
        hespDecoder.getDecodedData(pcm);
        Sample sample = new ByteBufferSample(time, ByteBuffer.wrap(pcm), 0, time);
        // The format travels with the sample, so output() chooses the sample rate and channel
        // count when the sample is written, not when it is decoded.
        sample.setTrack(hespDecoder.getOutputFormat());
        hespDecoder.resetOutputBuffer(false);
        sink.queueSample(sample);
        return 0;
    }

    /** While playing or seeking, the audio player goes on every 10 ms. */
    @Override
    public void handleMessage(int message) {
        super.handleMessage(message);
        if (isStateForPlaying()) {
            ByteBufferUtils.sleep(POLL_MS);
            // removeAndSendMessage replaces any queued play message, so polling keeps at most one
            // message pending.
            thread.removeAndSendMessage(AV_PLAY_PAUSED_EVENT);
        }
    }

    @Override
    void processDelay() {
        writeDue();
    }

    @Override
    protected boolean processNoSamples() {
        writeDue();
        return true;
    }

    /** The decoder gave all: the end marker goes after the last PCM. */
    @Override
    void processStreamEnd() {
        sink.flush();
    }

    /** Writes the PCM that is due, up to the output's latency ahead of the clock. */
    private synchronized void writeDue() {
        while (true) {
            if (pending == null) {
                pending = sink.dequeueSample();
            }
            if (pending == null) {
                return;
            }
            // The end marker gets no lead, so stream end is reported only when the clock reaches
            // it. PCM may be written early by the output's latency. For example, with the clock at
            // 1 000 000 and a latency of 200 000, a sample at 1 150 000 is written now and one at
            // 1 250 000 waits. Calling output() here also builds or rebuilds the buffer before the
            // write.
            long lead = pending.isEndOfStream() ? 0 : output(pending).getAudioLatency(0);
            if (pending.getPresentationTime() > synchronizer.getCurrentTime() + lead) {
                return;
            }
            if (pending.isEndOfStream()) {
                synchronizer.dispatchAudioStreamEnd();
            } else {
                ByteBuffer pcm = pending.getData();
                // Writing from index 0 for remaining bytes works because the data came from
                // ByteBuffer.wrap, which starts at position 0 with the whole array behind it.
                audioBuffer.write(pcm.array(), 0, pcm.remaining());
            }
            // Clearing pending lets the loop go on, so one call writes every sample that is
            // already due.
            pending = null;
        }
    }

    private AudioBuffer output(Sample sample) {
        MediaFormat format = sample.getFormat();
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // A new buffer is built only when the format's rate or channel count differs. The old
        // buffer is released first.
        if (audioBuffer == null || audioBuffer.getSampleRate() != sampleRate || audioBuffer.getChannelCount() != channels) {
            if (audioBuffer != null) {
                audioBuffer.release();
            }
            int mask = MediaFormatFactory.getAudioChannelMask(channels);
            // The buffer size is the platform minimum for 16-bit PCM at this rate and channel
            // mask.
            int size = AudioTrack.getMinBufferSize(sampleRate, mask, AudioFormat.ENCODING_PCM_16BIT);
            audioBuffer = new AudioBuffer(AudioManager.STREAM_MUSIC, sampleRate, mask, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
            applyVolumeAndRate();
            // A buffer built while paused stays stopped until performPlay starts it.
            if (player_state == AV_PLAY_STATE) {
                audioBuffer.play();
            }
        }
        return audioBuffer;
    }

    private void applyVolumeAndRate() {
        if (audioBuffer != null) {
            audioBuffer.setVolume((float) volume);
            audioBuffer.setPlaybackParams(new PlaybackParams().setSpeed((float) rate));
        }
    }

    @Override
    protected synchronized void performPlay() {
        if (audioBuffer != null) {
            audioBuffer.play();
        }
    }

    @Override
    protected synchronized void performPause() {
        if (audioBuffer != null) {
            audioBuffer.pause();
        }
    }

    @Override
    public void flush() {
        super.flush();
        synchronized (this) {
            // super.flush runs first, outside the lock. The held sample is then dropped, so PCM
            // from before the flush is never written.
            pending = null;
            if (audioBuffer != null) {
                audioBuffer.flush();
            }
        }
    }

    @Override
    protected synchronized void performDestroy() {
        if (audioBuffer != null) {
            audioBuffer.release();
            // Clearing the field makes the next write build a new buffer instead of using a
            // released one.
            audioBuffer = null;
        }
    }

    @Override
    void seekFinished() {
        player_state = AV_PAUSE_STATE;
        synchronizer.endAudioSeeking();
    }

    public synchronized void setVolume(double volume) {
        this.volume = volume;
        // The value takes effect at once if a buffer exists. Otherwise output() applies it when it
        // builds one.
        applyVolumeAndRate();
    }

    public synchronized double getVolume() {
        return volume;
    }

    public synchronized void setRate(double rate) {
        this.rate = rate;
        applyVolumeAndRate();
    }
}
