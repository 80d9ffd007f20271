/*
 * Wraps AudioTrack to count frames written and frames played, so output latency can be estimated
 * in microseconds. The counters reset on flush and stop, and the latency method is chosen by the
 * latencyType value passed to getAudioLatency.
 */
package com.valsafen.mediacodec.playerext;

import android.media.AudioTrack;

import com.valsafen.android.internal.codec.MediaFormatFactory;

public class AudioBuffer extends AudioTrack {

    private static final String TAG = "HESP_AudioTrack";

    /**
     * Bytes per audio frame, which is bytes per sample times the channel count; for example,
     * 16-bit stereo gives 4.
     */
    private int        frameLength;
    private long       audioFramesIn;
    private long       audioFramesOut;
    /**
     * Last raw playback-head value read, used to turn the head position into increments added to
     * audioFramesOut.
     */
    private int        audioFramesOutInternally;
    
    private void initCounters(){
        audioFramesIn = 0;
        audioFramesOut = 0;
        audioFramesOutInternally = 0;
    }
    /**
     * The difference is taken in int arithmetic, so it stays correct when the int head counter
     * wraps, as long as fewer than 2^31 frames were played between reads.
     */
    private long getLatencyOnWrittenFrames() {
        long diffFrames;
        int playbackheadPosition = getPlaybackHeadPosition();
        audioFramesOut += playbackheadPosition - audioFramesOutInternally;
        audioFramesOutInternally = playbackheadPosition;
        diffFrames = (audioFramesIn - audioFramesOut);
        // Pending frames are converted to microseconds; for example, 4800 frames at 48000 Hz gives
        // 100000.
        return diffFrames * 1000000/getSampleRate();
    }
    
    private long getSimpleLatency(){
        // Full buffer capacity expressed as time, for example 9600 frames at 48000 Hz gives 200000
        // µs.
        return getBufferSizeInFrames()*1000000L/getSampleRate();
    }
    
    private long getDefaultLatency(){
        return 80000; //80ms
    }
    
    @Override
    public void flush() {
        super.flush();
        initCounters();
    }
	        
    public long getAudioFramesIn() {
        return audioFramesIn;
    }
    
    public long getAudioLatency(int latencyType){
        long retValue;
        switch (latencyType) {
            case 0  :retValue = getDefaultLatency();  break;
            case 1  :retValue = getSimpleLatency();        break;
            case 2  :retValue = getLatencyOnWrittenFrames();     break;
            default :retValue = 0;     break;
        }
        return retValue;
    }
   
    @Override
    public void stop() {
        super.stop();
        initCounters();
    }
    
    @Override
    public int write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
        // Counts the requested size in whole frames before writing; for example, 4096 bytes with a
        // frame length of 4 adds 1024.
        audioFramesIn += sizeInBytes/frameLength;
        return super.write(audioData, offsetInBytes, sizeInBytes);
    }

    @Override
    public int getBufferSizeInFrames() {
        return super.getBufferSizeInFrames();
    }

    AudioBuffer (int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, int mode)
    {
        super(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);
        int bytesPerSample = MediaFormatFactory.getBytesPerSample(audioFormat);
        frameLength =  bytesPerSample * getChannelCount();
        initCounters();
    }
}
