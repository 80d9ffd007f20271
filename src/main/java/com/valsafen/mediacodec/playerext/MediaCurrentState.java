package com.valsafen.mediacodec.playerext;

import com.valsafen.android.internal.buffer.SampleBuffer;
import com.valsafen.android.internal.util.ByteBufferUtils;
import com.valsafen.mediacodec.util.SeekCallBack;

import java.util.ArrayList;
import java.util.List;

public class MediaCurrentState {
    /**
     * Mutable playback timing and buffering state for one track. Times are in microseconds, and -1
     * marks a value that has not been set yet.
     */
    static final long ACCURACY_RANGE_MICROS = 100000;
    static final boolean MERGING_PLAYED_RANGES = false;
    /**
     * Min buffer size for starting the playback after seeking/stalling in microseconds.
     */
    long start_buf_latency_in_microsec;

    /**
     * Fixed minimum buffer size in microseconds to enter READY_STATE_ENOUGH_DATA.
     */
    static final long ENTER_READY_STATE_ENOUGH_BUFFER_SIZE_MICROS = 3 * 1000000;

    /**
     * Fixed minimum buffer size in microseconds to remain in READY_STATE_ENOUGH_DATA.
     */
    static final long EXIT_READY_STATE_ENOUGH_BUFFER_SIZE_MICROS = 2 * 1000000;

    public static class PlayedRange {
        public long start;
        public long end;

        PlayedRange(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Status of player (active/inactive)
     */
    boolean active;

    /**
     * Last media time in microseconds passed to setTime.
     */
    volatile long lastTime;

    /**
     * System time captured in setTime.
     */
    volatile long baseSystemTime;

    /**
     * Current media time in microseconds.
     */
    volatile long currentTime;

    /**
     * Base media time in microseconds set from setTime, matching baseSystemTime.
     */
    volatile long baseMediaTime;

    long oldCurrentTime;

    volatile long noSampleTime;

    /**
     * Indicates when playback is waiting for data.
     */
    boolean waiting;

    boolean checkBufferTimePresentFlag;

    /**
     * Whether a seek is in progress.
     */
    boolean seeking;
    long seekingTime;

    SeekCallBack seekCallback;

    /**
     * Start of the loaded source in microseconds.
     */
    volatile long mediaStart;

    /**
     * End of the loaded source in microseconds.
     */
    volatile long mediaEnd;

    /**
     * Buffered time remaining to play, in microseconds.
     */
    volatile long latency;

    /**
     * Indicates if the playback is at the beginning (initialization).
     */
    boolean theFirst;

    /**
     * Indicates there is no valid place in input where media can be seeked to.
     */
    boolean noInputPlace;

    /**
     * Indicates when InitSegment was successfully added. Used for handling ReadyState
     */
    boolean isInitSegmentArrived;

    /**
     * Indicates if EndOfStream is reached. Used for handling ReadyState
     */
    boolean endOfStream;

    /**
     * Number of samples in the decoder buffer.
     */
    int samplesInDecoderBuffer;

    List<PlayedRange> played;

    /**
     * Indicates the start of the range being played
     */
    volatile long activePlayedRangeStart;

    /**
     * Media duration in micro seconds, -1 means not initialized.
     */
    volatile long mediaDuration;

    boolean drmWaiting;


    final boolean video;

    MediaCurrentState(long start_buf_latency_in_microsec, boolean isVideo) {
        this.played = new ArrayList<PlayedRange>();
        this.active = false;
        this.noSampleTime = -1;
        this.latency = 0;
        this.mediaStart = -1;
        this.lastTime = -1;
        this.baseSystemTime = -1;
        this.baseMediaTime = -1;
        this.currentTime = -1;
        this.seekingTime = -1;
        this.mediaEnd = -1;
        this.oldCurrentTime = -1;
        this.theFirst = false;
        this.waiting = false;
        this.seeking = false;
        this.noInputPlace = false;
        this.isInitSegmentArrived = false;
        this.endOfStream = false;
        this.samplesInDecoderBuffer = 0;
        this.mediaDuration = -1;
        this.video = isVideo;
        this.start_buf_latency_in_microsec = start_buf_latency_in_microsec;
    }

    /**
     * Get ranges played from level.
     *
     * @return the played ranges.
     */
    List<PlayedRange> getPlayed() {
        // Returns the internal list itself, not a copy.
        mergeActivePlayedRange();
        return this.played;
    }

    /**
     * Gets the current media ready state.
     *
     * @param paused            True if video paused.
     * @param previousReadyState The previous ready state.
     * @return HTMLMediaElement.HAVE_NOTHING .. HTMLMediaElement.HAVE_ENOUGH_DATA
     */
    int getReadyState(boolean paused, int previousReadyState) {
        // Values follow HTMLMediaElement ready states: 0 HAVE_NOTHING to 4 HAVE_ENOUGH_DATA.
        if (!this.isInitSegmentArrived)
            return 0;
        if ((this.waiting || !paused) && this.mediaStart == -1) {
            return 1;
        }
        if (this.waiting && this.latency < this.start_buf_latency_in_microsec) {
            return 2;
        }
        if (this.endOfStream) {
            return 4;
        }
        // Hysteresis: state 4 is entered at 3 s of buffer and kept down to just over 2 s. For
        // example, with 2.5 s buffered, the result is 4 if the previous state was 4 and 3
        // otherwise.
        if (previousReadyState == 4 && this.latency > EXIT_READY_STATE_ENOUGH_BUFFER_SIZE_MICROS) {
            return 4;
        }
        if (this.latency < ENTER_READY_STATE_ENOUGH_BUFFER_SIZE_MICROS) {
            return 3;
        }
        return 4;
    }

    /**
     * Checks if the current time is beyond media boundaries
     *
     * @param timeMicroSeconds    The time to check in microseconds.
     * @param playerTotalDuration The player duration in seconds; if NaN or not positive, mediaDuration is used.
     *
     * @return if time beyond media boundaries
     */
    public boolean handleTimeBeyondMediaBoundaries(long timeMicroSeconds, double playerTotalDuration) {
        // An infinite duration has no end to pass.
        if (Double.isInfinite(playerTotalDuration)) {
            return false;
        }

        long referenceMediaDuration;

        if (Double.isNaN(playerTotalDuration) || playerTotalDuration <= 0) {
            referenceMediaDuration = this.mediaDuration;
        } else {
            // Seconds to microseconds: 12.5 s becomes 12,500,000 µs.
            referenceMediaDuration = (long)(playerTotalDuration * 1000 * 1000);
        }

        // Reaching the end stops any seek and marks end of stream. The pending seek callback is
        // dropped without being notified.
        if (referenceMediaDuration > 0 && timeMicroSeconds >= referenceMediaDuration) {
            this.seekCallback = null;
            this.seeking = false;
            this.endOfStream = true;
            this.checkBufferTimePresentFlag = false;
            return true;
        }
        return false;
    }

    /**
     * Checks target time is present in buffers.
     *
     * @param location Target time in microseconds.
     * @return true if the the target time is present in buffers.
     */
    boolean isPresentInBuffers(long location) {
        return isPresentInSource(location) || endOfStream;
    }

    /**
     * Checks target time is present in source.
     *
     * @param location Target time in microseconds.
     * @return true if the the target time is present in source.
     */
    boolean isPresentInSource(long location) {
        // Accepts times up to SampleBuffer.MAX_SEEK_OFFSET_US before mediaStart. The end is
        // exclusive, and an unset start or end is never present.
        if (this.mediaStart == -1 || this.mediaEnd == -1 || (location < (this.mediaStart - SampleBuffer.MAX_SEEK_OFFSET_US)) ||
                location >= this.mediaEnd) {
            return false;
        }
        return true;
    }

    /**
     * Removes the current media.
     */
    void remove() {
        // A pending seek is reported as failed before the source bounds are cleared.
        if (this.seekCallback != null) {
            this.seekCallback.onSeekError("Cancel seek");
            this.seekCallback = null;
        }
        this.endOfStream = false;
        this.mediaEnd = -1;
        this.mediaStart = -1;
        this.latency = 0;
        this.samplesInDecoderBuffer = 0;
    }

    /**
     * Resets the range being played
     */
    void resetActivePlayedRange(long time) {
        mergeActivePlayedRange();
        this.activePlayedRangeStart = time;
    }

    /**
     * Sets the seek time.
     *
     * @param time         The seek time in microseconds.
     * @param seekCallback The seekCallback
     */
    public void setSeekTime(long time, SeekCallBack seekCallback) {
        this.seekingTime = time;
        // The played range is closed at the seek target before setTime moves the clocks.
        resetActivePlayedRange(time);
        setTime(time);
        // Only an active player is marked as seeking.
        this.seeking = this.active;
        setWaiting();
        this.checkBufferTimePresentFlag = false;
        // A null callback keeps any callback already pending.
        if (seekCallback != null)
            this.seekCallback = seekCallback;
        this.drmWaiting = false;
    }

    public void setStartLatencyMicrosec(long time) {
        start_buf_latency_in_microsec = time;
    }

    /**
     * Sets the start seeking time.
     *
     * @param time The seek time in microseconds.
     */
    public void setStartSeekingTime(long time) {
        if (time < 0) {
            return;
        }
        // Runs only once a source start is known and checkBufferTimePresentFlag is set. The time
        // is clamped to the source start: mediaStart 2,000,000 and time 1,500,000 give 2,000,000.
        if(this.mediaStart < 0) return;
        if(!checkBufferTimePresentFlag) return;
        this.seekingTime = Math.max(this.mediaStart, time);
        resetActivePlayedRange(this.seekingTime);
        setTime(this.seekingTime);
    }

    /**
     * Sets the time.
     *
     * @param time current time.
     */
    void setTime(long time) {
        // Media time and system time are captured together, so baseMediaTime always matches
        // baseSystemTime.
        this.lastTime = time;
        this.currentTime = time;
        this.baseMediaTime = time;
        this.baseSystemTime = ByteBufferUtils.currentSystemTime();
    }

    /**
     * Sets the state waiting.
     **/
    public void setWaiting() {
        // Clears noSampleTime so a new waiting period does not inherit an old timestamp.
        noSampleTime = -1;
        waiting = true;
    }

    @Override
    public String toString() {
        return "MediaCurrentState{" +
                "active=" + active +
                ", lastTime=" + lastTime +
                ", baseSystemTime=" + baseSystemTime +
                ", currentTime=" + currentTime +
                ", baseMediaTime=" + baseMediaTime +
                ", oldCurrentTime=" + oldCurrentTime +
                ", noSampleTime=" + noSampleTime +
                ", waiting=" + waiting +
                ", seeking=" + seeking +
                ", seekingTime=" + seekingTime +
                ", sourceStart=" + mediaStart +
                ", sourceEnd=" + mediaEnd +
                ", latency=" + latency +
                ", theFirst=" + theFirst +
                ", checkBufferTimePresentFlag=" + checkBufferTimePresentFlag +
                '}';
    }

    // Played ranges are not merged.
    synchronized void mergeActivePlayedRange() {
    }
}
