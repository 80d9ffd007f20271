/*
 * Audio specialisation of Decoder that reports DRM state to the synchronizer and tells it about
 * output format changes. For each new input format it decides whether the existing codec can be
 * kept, flushed, reconfigured or reset, and counts every decision other than keep in the metrics.
 * End-of-stream samples are handled here instead of being passed to the base decoder.
 */
package com.valsafen.mediacodec.playerext;

import android.media.MediaFormat;

import com.valsafen.android.api.settings.DecoderType;
import com.valsafen.android.internal.drm.DefaultDrmController;
import com.valsafen.android.internal.collections.Logger;
import com.valsafen.android.internal.codec.CodecData;
import com.valsafen.android.internal.codec.MediaFormatFactory;
import com.valsafen.android.internal.buffer.Sample;
import com.valsafen.mediacodec.metrics.HespMetricsCollector;

public class AudioDecoder extends Decoder {

    private static final String TAG = "THEO_AudioDecoder";
    private int dispatchChannelsNumber = 0;
    private int dispatchSamplerate = 0;

    @Override
    protected void dispatchFormat() {
        // Compares by reference, so each raw format object is examined at most once after it has
        // been dispatched.
        if(dispatchFormat != currentRawFormat && currentRawFormat != null) {
            int newAudioChannels = currentRawFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int newAudioSampleRate = currentRawFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            // A format is dispatched only when its channel count or sample rate differs from the
            // last one dispatched and both are positive; a format that changes only other keys
            // updates nothing.
            if((newAudioChannels != dispatchChannelsNumber || newAudioSampleRate != dispatchSamplerate) && newAudioChannels > 0 && newAudioSampleRate > 0) {
                dispatchChannelsNumber = newAudioChannels;
                dispatchSamplerate = newAudioSampleRate;
                dispatchFormat = currentRawFormat;
                synchronizer.dispatchAudioFormat(newAudioChannels, newAudioSampleRate, synchronizer.getAudioDuration());
            }
        }
    }

    @Override
    protected DecoderType getType() {
        return DecoderType.AUDIO;
    }

    @Override
    protected void handleOutputFormat(MediaFormat outputFormat) {
        CodecData newOutputFormat = new CodecData(outputFormat);
        if(currentOutputFormat == null || !MediaFormatFactory.isSameFormat(newOutputFormat,currentOutputFormat)) {
            currentOutputFormat = newOutputFormat;
        }
    }

    @Override
    protected void setDrmReady() {
        synchronizer.audioDrmStart();
    }

    @Override
    protected void setDrmWait() {
        synchronizer.audioDrmWait();
    }

    public AudioDecoder(AVSynchronizer synchronizer, DefaultDrmController drmController) {
        super(synchronizer,drmController,TAG);
    }

    @Override
    int checkDecoderCanBeKept(CodecData newFormat) {
        // Precedence is reset, then flush, then keep or configure. A pending DRM reset gives RESET
        // even right after a flush, a flush gives FLUSH even for a compatible format, and only a
        // compatible format with neither gives KEEP.
        int retval = MediaFormatFactory.isDecoderCompatible(newFormat, currentRawFormat) && !drmReset ? KEEP_DECODER : CONFIGURE_DECODER;
        retval = flushed ? FLUSH_DECODER : retval;
        // The flush flag is consumed by every check, so only the first format after a flush is
        // answered with FLUSH.
        flushed = false;
        retval = drmReset ? RESET_DECODER : retval;
        if(retval != KEEP_DECODER) {
            HespMetricsCollector.getCollector().increaseAudioDecoderResets();
        }
        return retval;
    }

    @Override
    public int decodeSample(Sample sample) {
        // End-of-stream samples never reach the base decodeSample; checkStreamEnd supplies the
        // result code instead.
        if(sample.isEndOfStream()) {
            Logger.logInfo(TAG, "Stream end audio");
            return checkStreamEnd();
        }
        return super.decodeSample(sample);
    }

    @Override
    boolean isAudio() {
        return true;
    }

    @Override
    boolean isVideo() {
        return false;
    }

}
