/*
 * Holds what InitParser read about one track so that SampleReader can time and decrypt its
 * fragments. Every field is set once in the constructor and never changed. toMicros converts the
 * track's time units with its mdhd timescale.
 */
package com.valsafen.android.internal.t2;

import org.mp4parser.boxes.iso14496.part12.TrackExtendsBox;
import org.mp4parser.boxes.iso23001.part7.TrackEncryptionBox;
import org.mp4parser.boxes.sampleentry.AbstractSampleEntry;

/**
 * What an init segment says of one track: handler, timescale, sample entry (and its codec, the original one when
 * protected), protection (scheme, tenc), fragment defaults (trex) and durations in microseconds.
 */
public final class TrackDescriptor {
    private final long trackId;
    private final String handler;
    /**
     * Units per second of the track's media time, from mdhd.
     */
    private final long timescale;
    private final AbstractSampleEntry sampleEntry;
    /**
     * The original format from frma for a protected track, else the sample entry's type.
     */
    private final String codec;
    /**
     * The schm scheme type, or null when the entry has none. SampleReader picks CBC mode for
     * values starting with cbc.
     */
    private final String scheme;
    private final TrackEncryptionBox trackEncryption;
    /**
     * Null when the moov has no trex for this track. SampleReader then takes flags from the trun
     * or tfhd alone.
     */
    private final TrackExtendsBox trackExtends;
    /**
     * The tkhd duration in microseconds, computed with the movie timescale; 0 when that timescale
     * is 0.
     */
    private final long trackDuration;
    /**
     * The mdhd duration in microseconds, computed with the track's own timescale; 0 when that
     * timescale is 0.
     */
    private final long mediaDuration;

    public TrackDescriptor(long trackId, String handler, long timescale, AbstractSampleEntry sampleEntry, String codec,
                           String scheme, TrackEncryptionBox trackEncryption, TrackExtendsBox trackExtends,
                           long trackDuration, long mediaDuration) {
        this.trackId = trackId;
        this.handler = handler;
        this.timescale = timescale;
        this.sampleEntry = sampleEntry;
        this.codec = codec;
        this.scheme = scheme;
        this.trackEncryption = trackEncryption;
        this.trackExtends = trackExtends;
        this.trackDuration = trackDuration;
        this.mediaDuration = mediaDuration;
    }

    public long getTrackId() {
        return trackId;
    }

    public String getHandler() {
        return handler;
    }

    public long getTimescale() {
        return timescale;
    }

    public AbstractSampleEntry getSampleEntry() {
        return sampleEntry;
    }

    public String getCodec() {
        return codec;
    }

    public String getScheme() {
        return scheme;
    }

    /** The track's default protection, null when it is clear. */
    public TrackEncryptionBox getTrackEncryption() {
        return trackEncryption;
    }

    public TrackExtendsBox getTrackExtends() {
        return trackExtends;
    }

    public long getTrackDuration() {
        return trackDuration;
    }

    public long getMediaDuration() {
        return mediaDuration;
    }

    /** Track time units to microseconds. */
    public long toMicros(long units) {
        // Multiplies before dividing to keep precision, and the result is truncated: timescale
        // 90000 and 3000 units give 33333.
        return units * 1_000_000L / timescale;
    }
}
