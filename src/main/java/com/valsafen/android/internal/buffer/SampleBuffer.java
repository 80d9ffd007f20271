/*
 * Keeps one track's samples arranged by decode time, with a read cursor (position), the covered
 * span startTime to endTime, a byte total and a list of Gap records marking holes between stored
 * samples. addSample routes each incoming sample: it appends when the sample lands near endTime,
 * prepends with a new gap when it is earlier than startTime, appends with a gap when it is later
 * than endTime, or places it inside an existing gap. readSample advances the cursor and
 * currentTime, seekToTime moves the cursor onto a sync sample, and the discard and remove methods
 * trim either end while keeping position on the same sample. The synchronized entry points wrap
 * unsynchronized workers, which SampleBufferPool calls from inside its own synchronized methods.
 */
package com.valsafen.android.internal.buffer;

import com.valsafen.android.internal.collections.Logger;
import com.valsafen.android.internal.util.ByteBufferUtils;
import com.valsafen.android.internal.codec.CodecData;

import java.util.ArrayList;
import java.util.List;

public class SampleBuffer implements SampleSource {

    /**
     * Kind of track a buffer holds; describeState prints AUDIO_RENDER as RENDERER.
     */
    public enum TrackType {
        AUDIO,
        VIDEO,
        AUDIO_RENDER;

        /**
         * Returns a fresh array on each call, so a caller may modify it without affecting others.
         */
        public static TrackType[] all() {
            return new TrackType[]{AUDIO, VIDEO, AUDIO_RENDER};
        }

        /**
         * Matches the exact constant name; Enum.valueOf throws IllegalArgumentException for an
         * unknown name and NullPointerException for null.
         */
        public static TrackType parse(String type) {
            return Enum.valueOf(TrackType.class, type);
        }
    }

    public static final String TAG = "SampleBuffer";
    public static final boolean STRICT_MODE = false;
    public static final boolean DEBUG_ENABLED = true;
    public final TrackType type;
    /**
     * Tolerance for range checks against the buffer span and gap bounds, and for deciding that a
     * gap is filled.
     */
    public static final long SYNC_TOLERANCE_US = 5_000L;
    /**
     * Distance from endTime within which a new sample counts as contiguous, and from a gap's
     * expected next time within which a sample extends that gap's leading block.
     */
    public static final long GAP_TOLERANCE_US = 100_000L;
    /**
     * Largest distance a seek target may fall before the first sample and still be snapped onto
     * it.
     */
    public static final long MAX_SEEK_OFFSET_US = 700_000L;
    /**
     * Index of the next sample readSample returns; inserts and discards before it adjust it so it
     * keeps pointing at the same sample.
     */
    public int position;
    /**
     * Decode time of the first sample, or -1 when empty.
     */
    public long startTime;
    /**
     * Decode time plus duration of the last sample, or -1 when empty.
     */
    public long endTime;
    public ArrayList<Sample> samples;
    /**
     * Holes between stored samples in time order; each entry starts at the sample just before its
     * hole.
     */
    public ArrayList<Gap> gaps;
    /**
     * End of the last sample read, or the sample time chosen by a seek; -1 while the buffer is
     * empty.
     */
    public long currentTime;
    /**
     * Running sum of getSize() over stored samples, which discardUntil uses to measure freed
     * space.
     */
    public long totalLength;

    public SampleBuffer(TrackType type) {
        this.type = type;
        this.reset();
    }

    /**
     * Clears the cursor, the span, the byte total and all gaps together, so no stale gap outlives
     * its samples.
     */
    private void reset() {
        this.position = 0;
        this.startTime = this.endTime = this.currentTime = -1;
        this.samples = new ArrayList<>();
        this.gaps = new ArrayList<>();
        this.totalLength = 0;
    }

    @Override
    public synchronized void clean() {
        clear();
    }

    public int getPosition() {
        return position;
    }

    public int getSampleCount() {
        return samples.size();
    }

    public final boolean hasRemaining() {
        return position < samples.size();
    }

    public long getTotalLength() {
        return totalLength;
    }

    /**
     * How far buffered content reaches past what has been read: endTime 2_000_000 with currentTime
     * 1_500_000 gives 500_000. When currentTime is -1 the whole endTime is returned, and an empty
     * buffer gives 0.
     */
    public long getLatency() {
        long latency = 0L;
        if (!samples.isEmpty()) {
            if (currentTime == -1) {
                latency = endTime;
            } else {
                latency = endTime - currentTime;
            }
        }
        return latency;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean hasSamples() {
        return !samples.isEmpty();
    }

    public final boolean isEmpty() {
        return samples.isEmpty();
    }

    /**
     * A gap that starts at the dropped sample would begin at a sample no longer stored, so it is
     * removed too. startTime moves to the next sample's decode time. position is not changed here;
     * callers adjust it.
     */
    public final void removeFirst() {
        if (!samples.isEmpty()) {
            if (!gaps.isEmpty() && gaps.get(0).start == startTime) {
                gaps.remove(0);
            }
            Sample s = samples.remove(0);
            totalLength -= s.getSize();
            if (samples.isEmpty()) {
                reset();
            } else {
                startTime = samples.get(0).getDecodeTime();
            }
        }
    }

    /**
     * If the new last sample opens the last gap, that gap would reach beyond the buffer, so it is
     * removed; endTime becomes the new last sample's end. position is left as is.
     */
    public final void removeLast() {
        if (!samples.isEmpty()) {
            Sample s = samples.remove(samples.size() - 1);
            totalLength -= s.getSize();
            if (samples.isEmpty()) {
                reset();
            } else {
                s = samples.get(samples.size() - 1);
                if (!gaps.isEmpty() && gaps.get(gaps.size() - 1).start == s.getDecodeTime()) {
                    gaps.remove(gaps.size() - 1);
                }
                endTime = s.getDecodeTime() + s.getDuration();
            }
        }
    }

    /**
     * The search starts at index 1, so the result is a sync sample after the front; discarding
     * everything before it leaves a sync sample at the front. Returns -1 when there is none.
     */
    public final int findSyncSample() {
        for (int i = 1; i < samples.size(); i++) {
            Sample sample = samples.get(i);
            if (sample.isSync()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Frees at least maxCacheLength of totalLength by dropping whole groups up to the next sync
     * sample, but only groups already read (position at or past that sync index). Example:
     * position 10 and a sync sample at index 4 drop four samples and leave position 6. Returns
     * whether enough was freed.
     */
    public boolean discardUntil(long maxCacheLength) {
        long initialCacheLength = totalLength;
        while ((initialCacheLength - totalLength) < maxCacheLength) {
            int syncSample = findSyncSample();
            if (syncSample != -1 && position >= syncSample) {
                discardFirst(syncSample);
                position -= syncSample;
            } else {
                break;
            }
        }
        return (initialCacheLength - totalLength) >= maxCacheLength;
    }

    /**
     * Steps the cursor back after dropping the front sample so it still points at the same unread
     * sample.
     */
    public void discardCurrent() {
        removeFirst();
        if (position > 0) {
            position--;
        }
    }

    /**
     * start is the decode time of the last sample before a hole, duration is that sample's
     * duration, and end is the decode time of the first sample after it; the hole itself runs from
     * start + duration to end.
     */
    public static class Gap {
        public long start;
        public long duration;
        public long end;
    }

    /**
     * Leaves position unchanged; callers subtract count themselves.
     */
    public final void discardFirst(int count) {
        for (int i = 0; i < count; i++) {
            removeFirst();
        }
    }

    public synchronized int enqueue(Sample sample) {
        return addSample(sample);
    }

    /**
     * Order matters: contiguity against endTime is tested first, so a sample that passes it is
     * appended before the range checks run. An earlier sample prepends with a gap, a later one
     * appends with a gap, and a sample between the ends must land in a gap. A sample that fits no
     * gap but passes isInBuffer is reported OK without being stored; only one that fails
     * isInBuffer gives RESULT_DISCONTINUITY.
     */
    public int addSample(Sample sample) {
        if (samples.isEmpty()) {
            logSampleState("Adding sample to the empty buffer: ", sample);
            appendToEnd(sample);
            return RESULT_OK;
        }
        if (isContiguous(sample)) {
            appendToEnd(sample);
            return RESULT_OK;
        } else if (sample.getDecodeTime() < startTime) {
            prependSample(sample);
            return RESULT_OK;
        } else if (sample.getDecodeTime() > endTime) {
            appendGap(sample);
            return RESULT_OK;
        }
        if (fillGap(sample)) {
            return RESULT_OK;
        }
        if (isInBuffer(sample.getDecodeTime())) {
            return RESULT_OK;
        }
        logSampleState("Adding discontinues sample: ", sample);
        return RESULT_DISCONTINUITY;
    }

    @Override
    public synchronized Sample nextSample() {
        return readSample();
    }

    @Override
    public synchronized List<Long> getTimestamps() {
        return buildTimestamps();
    }

    /**
     * Moves currentTime to the end of the returned sample, so getLatency shrinks as reads advance;
     * returns null once every stored sample has been read.
     */
    public Sample readSample() {
        if (hasRemaining()) {
            Sample sample = samples.get(position);
            if (isGapStart(sample)) {
                logSampleState("Jumping gap: ", sample);
            }
            currentTime = sample.getDecodeTime() + sample.getDuration();
            position++;
            return sample;
        }
        return null;
    }

    /**
     * An empty buffer accepts any sample as contiguous; otherwise the decode time is checked
     * against endTime with GAP_TOLERANCE_US.
     */
    public final boolean isContiguous(Sample sample) {
        if (!hasSamples()) {
            return true;
        }
        return ByteBufferUtils.isNear(sample.getDecodeTime(), endTime, GAP_TOLERANCE_US);
    }

    public void clear() {
        Logger.logInfo(TAG, "Cleaning current buffer");
        reset();
    }

    public synchronized void addPadding() {
        appendPadding();
    }

    /**
     * The end-of-stream marker goes after the last sample at endTime; endTime, totalLength and the
     * gaps keep their values.
     */
    public void appendPadding() {
        samples.add(new EndOfStreamSample(endTime));
    }

    /**
     * Precondition: the buffer holds at least one sample. The new sample and the old first
     * sample's decode time bound a new leading gap.
     */
    public final void prependSample(Sample sample) {
        logSampleState("Starting create gap before start: ", sample);

        Gap newGap = new Gap();
        newGap.start = sample.getDecodeTime();
        newGap.duration = sample.getDuration();
        newGap.end = samples.get(0).getDecodeTime();

        samples.add(0, sample);
        startTime = sample.getDecodeTime();
        // If nothing has been read yet, the new sample becomes the next to read and currentTime
        // moves back to it; otherwise position shifts by one to stay on the same sample.
        if (position <= 0) {
            currentTime = startTime;
        } else {
            position++;
        }
        totalLength += sample.getSize();

        gaps.add(0, newGap);
        logSampleState("Created gap before start: ", sample);
    }

    /**
     * Binary search for the sample nearest searchedTime, counting a sample as before the target
     * once its midpoint (decode time plus half its duration) is at or before it. Example with
     * samples at 0, 40, 80 and 120, each 40 long, and target 70: mid 1 (midpoint 60) sets low to
     * 1, mid 2 (midpoint 100) pulls high to 2, and 30 versus 10 picks index 2. The buffer must not
     * be empty.
     */
    public final int findClosestIndex(long searchedTime) {
        int low = 0, high = samples.size() - 1;
        while (high - low >= 2) {
            int half = (high - low) / 2;
            int mid = low + half;
            Sample midSample = samples.get(mid);

            long sampleTimeInUs = midSample.getDecodeTime();
            long halfSampleDurationInUs = midSample.getDuration() / 2;
            if (sampleTimeInUs + halfSampleDurationInUs <= searchedTime) {
                low = mid;
            } else {
                high -= half;
            }
        }
        if (low == high) {
            return low;
        }
        // should return index which is closer to searchedTime
        return searchedTime - samples.get(low).getDecodeTime() <= samples.get(high).getDecodeTime() - searchedTime
                ? low
                : high;
    }

    /**
     * Replaces the stored sample nearest the new one's decode time rather than adding beside it;
     * totalLength, gaps and position are left alone.
     */
    public final int insertSample(Sample sample) {
        int index = findClosestIndex(sample.getDecodeTime());
        logSampleState("Inserting sample time: " + sample.getDecodeTime(), samples.get(index));
        samples.remove(index);
        samples.add(index, sample);
        return RESULT_OK;
    }

    /**
     * Returns the first gap whose start-to-end range holds the decode time under
     * ByteBufferUtils.isInRange with SYNC_TOLERANCE_US, or null.
     */
    public final Gap findGap(Sample sample) {
        for (Gap gap : gaps) {
            if (ByteBufferUtils.isInRange(sample.getDecodeTime(), gap.start, gap.end, SYNC_TOLERANCE_US)) {
                return gap;
            }
        }
        return null;
    }

    /**
     * Lists covered ranges as pairs of edges: startTime, then for each gap the end of its leading
     * sample and the gap end, then endTime. Example: start 0, one gap with start 960, duration 40
     * and end 2000, and endTime 3000 give [0, 1000, 2000, 3000], meaning 0 to 1000 and 2000 to
     * 3000 are covered.
     */
    public List<Long> buildTimestamps() {
        List<Long> timestamps = new ArrayList<>();
        if (!hasSamples()) {
            return timestamps;
        }

        timestamps.add(startTime);
        for (Gap gap : gaps) {
            timestamps.add(gap.start + gap.duration);
            timestamps.add(gap.end);
        }
        timestamps.add(endTime);
        return timestamps;
    }

    /**
     * Only the first sample into an empty buffer sets startTime and currentTime; every append
     * moves endTime to the new sample's end.
     */
    public final void appendToEnd(Sample sample) {
        totalLength += sample.getSize();
        endTime = sample.getDecodeTime() + sample.getDuration();

        if(samples.isEmpty()) {
            startTime = currentTime = sample.getDecodeTime();
        }
        samples.add(sample);
    }

    @Override
    public synchronized long seekTo(long time) {
        return seekToTime(time);
    }

    /**
     * Snaps a target lying up to MAX_SEEK_OFFSET_US before the first sample onto that sample's
     * decode time. Example: with the first sample at 5_000_000, a target of 4_500_000 becomes
     * 5_000_000, while 4_000_000 is returned unchanged.
     */
    public final long alignToSample(long positionInUs) {
        if (!hasSamples()) {
            return positionInUs;// no samples, just use the actual time, not our stored time
        }
        long firstSampleStartTimeInUs = samples.get(0).getDecodeTime();

        // handle case when firstSampleStartTime > positionInUs, but it's insignificant
        // so in reality it's the same time
        long negativeOffsetFromFirstSampleInUs = positionInUs - firstSampleStartTimeInUs;
        if (negativeOffsetFromFirstSampleInUs < 0 && -negativeOffsetFromFirstSampleInUs <= MAX_SEEK_OFFSET_US) {
            positionInUs = firstSampleStartTimeInUs;
        }
        return positionInUs;
    }

    /**
     * Returns the time seeked to, or -1. The scan walks samples until one is near the target
     * within half its duration, remembering the latest sync sample so decoding can restart there.
     * A non-sync sample from another codec invalidates that remembered sync sample.
     */
    public long seekToTime(long positionInUs) {
        Logger.logInfo(TAG, "Start seeking to: " + positionInUs);
        positionInUs = alignToSample(positionInUs);
        if (!isInBuffer(positionInUs)) {
            Logger.logInfo(TAG, "Time: " + positionInUs + "Is out of buffer");
            return -1;
        }

        int index = -1;
        int closestIndex = -1;
        long closestTime = -1;
        CodecData lastSyncTrack = null;

        for (Sample sample : samples) {
            index++;
            long sampleTime = sample.getDecodeTime();
            if (sample.isSync()) {
                lastSyncTrack = sample.getTrack();
                closestIndex = index;
                closestTime = sampleTime;
            } else if (sample.getTrack() != lastSyncTrack) {
                // In special case of codec change when additional i-frame has been introduced,
                // the last i-frame is not valid, because no sample can be decoded starting at this position.
                closestIndex = -1;
            }
            // The break leaves index on the matched sample; if nothing matches, index ends on the
            // last sample.
            if (ByteBufferUtils.isNear(sampleTime, positionInUs, sample.getDuration() / 2)) {
                break;
            }
        }
        // Reaching the last sample with no valid sync sample is a failure; a match found earlier
        // with no valid sync sample seeks straight to the matched sample instead.
        if (closestIndex == -1 && index >= samples.size() - 1) {
            Logger.logInfo(TAG, "No seeking time in buffer");
            return -1;
        } else {
            // position and currentTime are set together, so the next readSample returns the chosen
            // sample.
            this.position = closestIndex == -1 ? index : closestIndex;
            currentTime = closestIndex == -1 ? samples.get(index).getDecodeTime() : closestTime;
            Logger.logInfo(TAG, "Found seeking times");
            return currentTime;
        }
    }

    /**
     * An empty buffer is rejected outright, even though its startTime and endTime both hold -1.
     */
    public final boolean isInBuffer(long positionInUs) {
        return hasSamples() && ByteBufferUtils.isInRange(positionInUs, startTime, endTime, SYNC_TOLERANCE_US);
    }

    /**
     * The currentTime argument shadows the field. The loop shrinks endTime - startTime toward
     * maxLength by dropping leading groups up to the next sync sample, but only groups already
     * read whose sync sample decodes before that argument. It stops at the first group that fails
     * either test, so the span can stay above maxLength.
     */
    public void discardRange(long maxLength, long currentTime) {
        while (maxLength < (this.endTime - this.startTime)) {
            int syncSample = findSyncSample();
            // make sure that syncSample is before next sample to be enqueued
            if (syncSample != -1 && position >= syncSample) {
                // make sure the samples that we are about to discard are already rendered
                if (samples.get(syncSample).getDecodeTime() < currentTime) {
                    discardFirst(syncSample);
                    position -= syncSample;
                } else {
                    break;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Precondition: at least one sample is stored. The old last sample opens a trailing gap that
     * ends at the new sample, which becomes the last sample.
     */
    public final void appendGap(Sample sample) {
        logSampleState("Starting create gap after end: ", sample);
        Gap newGap = new Gap();
        newGap.start = samples.get(samples.size() - 1).getDecodeTime();
        newGap.duration = samples.get(samples.size() - 1).getDuration();
        newGap.end = sample.getDecodeTime();

        samples.add(sample);
        endTime = sample.getDecodeTime() + sample.getDuration();
        totalLength += sample.getSize();
        gaps.add(newGap);
        logSampleState("Created gap after end: ", sample);
    }

    public final void logSampleState(String action, Sample sample) {
        Logger.logInfo(TAG, action + "State: " + describeState() + " | " + "Sample: " + describeSample(sample));
    }

    /**
     * The cursor's decode time is shown only when position indexes a stored sample; otherwise
     * UNDEF is printed.
     */
    public final String describeState() {
        String result;
        if (type == TrackType.VIDEO) {
            result = "VIDEO ";
        } else if (type == TrackType.AUDIO) {
            result = "AUDIO ";
        } else {
            result = "RENDERER ";
        }
        result += "[Start: " + startTime + "] ";
        result += "[End: " + endTime + "] ";
        result += "[Size: " + samples.size() + "] ";
        result += "[CurrentPosition: " + position + "] ";
        result += "[CurrentTime: " + currentTime + " = " + ((position != -1 && position < samples.size()) ? samples.get(position).getDecodeTime() : "UNDEF") + "] ";
        result += "[Gaps size: " + gaps.size() + "] ";
        result += ": [";
        for (Gap gap : gaps) {
            result += "(start: " + gap.start;
            result += " -> ";
            result += "end: " + gap.end + ")";
        }
        result += "]";
        return result;
    }

    /**
     * Returns an empty string for null.
     */
    public final String describeSample(Sample s) {
        if (s == null) {
            return "";
        }
        String result = "";
        result += "[Time: " + s.getDecodeTime() + "] ";
        result += "[Pts: " + s.getPresentationTime() + "] ";
        result += "[Duration: " + s.getDuration() + "] ";
        result += "[Synchro: " + s.isSync() + "] ";
        result += "[Length: " + s.getSize() + "] ";
        return result;
    }

    /**
     * The sample is refused unless findGapIndex finds the gap's leading sample exactly. A sample
     * right where the leading block would continue extends it through addToGap; any other sample
     * splits the hole through insertIntoGap.
     */
    public final boolean fillGap(Sample sample) {
        Gap gap = findGap(sample);
        if (gap == null) {
            return false;
        }

        int gapStartPosition = findGapIndex(gap);
        if (gapStartPosition == -1) {
            return false;
        }

        if (fitsGap(sample, gap)) {
            return addToGap(sample, gap, gapStartPosition);
        } else {
            return insertIntoGap(sample, gap, gapStartPosition);
        }
    }

    /**
     * The new sample becomes the leading block's last sample, so the gap start moves onto it while
     * the gap end stays. It is placed right after the old leading sample, and a cursor already
     * past that point shifts to keep its sample. Index gapStartPosition + 2 is the sample after
     * the hole, used only in the log if the gap closes.
     */
    public final boolean addToGap(Sample sample, Gap gap, int gapStartPosition) {
        gap.start = sample.getDecodeTime();
        gap.duration = sample.getDuration();
        // gap.end stays the same
        if (position > gapStartPosition) {
            position++;
        }
        samples.add(gapStartPosition + 1, sample);
        totalLength += sample.getSize();
        logSampleState("Added to gap: ", sample);
        removeGapIfFilled(gap, gapStartPosition + 2);
        return true;
    }

    /**
     * Reversed or non-overlapping ranges are ignored, and a range covering the whole buffer resets
     * it. A range starting by startTime and ending by currentTime drops already-read samples from
     * the front until startTime reaches end or passes currentTime. Any other range trims the back
     * only while endTime is below end and at or after start, stopping once the cursor reaches the
     * sample count, so a range ending before endTime removes nothing.
     */
    public void removeTimeRange(long start, long end) {
        Logger.logInfo(TAG, "Removing from: " + start + " to end: " + end);
        if (samples.isEmpty()) {
            return;
        }
        if (start > end) {
            return;
        }
        if (start > endTime || end < startTime) {
            return;
        }
        if (start <= startTime && end >= endTime) {
            reset();
            return;
        }
        if (start <= startTime && end <= currentTime) {
            while (hasSamples() && position >= 0) {
                if (startTime >= end || startTime > currentTime) {
                    break;
                }
                discardCurrent();
            }
        } else {
            while (hasSamples() && endTime < end && position < getSampleCount() && start <= endTime) {
                removeLast();
            }
        }
        if (samples.isEmpty()) {
            reset();
        }
        Logger.logInfo(TAG, "End removing from: " + start + " to end: " + end);
    }

    /**
     * Splits a hole: the old gap now ends at the new sample, and a new gap from that sample to the
     * old end goes right after it in the list. Example: a gap with start 1000 and end 3000 plus a
     * sample at 2000 leave gaps 1000 to 2000 and 2000 to 3000. Only the new gap is checked for
     * being filled.
     */
    public final boolean insertIntoGap(Sample sample, Gap gap, int gapStartPosition) {
        logSampleState("Starting created gap inside gap: ", sample);
        int i = gaps.indexOf(gap);
        Gap newGap = new Gap();
        newGap.start = sample.getDecodeTime();
        newGap.duration = sample.getDuration();
        newGap.end = gap.end;
        gap.end = newGap.start;
        if (position > gapStartPosition) {
            position++;
        }
        samples.add(gapStartPosition + 1, sample);
        totalLength += sample.getSize();
        gaps.add(i + 1, newGap);
        logSampleState("Created gap inside gap: ", sample);
        removeGapIfFilled(newGap, gapStartPosition + 2);
        return true;
    }

    /**
     * A gap counts as filled once its leading sample's end passes gap.end or lies within
     * SYNC_TOLERANCE_US of it; index only names a sample in the log.
     */
    public final void removeGapIfFilled(Gap gap, int index) {
        if ((gap.start + gap.duration > gap.end) || ByteBufferUtils.isNear(gap.start + gap.duration, gap.end, SYNC_TOLERANCE_US)) {
            logSampleState("Gap disappeared: ", samples.get(index));
            gaps.remove(gap);
        }
    }

    /**
     * Returns -1 unless the nearest sample's decode time equals gap.start exactly.
     */
    public final int findGapIndex(Gap gap) {
        int index = findClosestIndex(gap.start);
        return samples.get(index).getDecodeTime() == gap.start ? index : -1;
    }

    /**
     * True when the decode time lies within GAP_TOLERANCE_US of the end of the gap's leading
     * sample, so the sample continues that block.
     */
    public final boolean fitsGap(Sample sample, Gap gap) {
        return ByteBufferUtils.isNear(sample.getDecodeTime(), gap.start + gap.duration, GAP_TOLERANCE_US);
    }

    /**
     * Matches on exact decode time; readSample uses the result only to log that reading is about
     * to jump a hole.
     */
    public final boolean isGapStart(Sample sample) {
        for (Gap gap : gaps) {
            if (sample.getDecodeTime() == gap.start) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void destroy() {
        clean();
    }

}
