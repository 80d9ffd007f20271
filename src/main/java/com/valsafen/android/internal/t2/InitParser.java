/*
 * Reads an init segment's moov with mp4parser and describes each track for SampleReader: handler,
 * timescales, sample entry, protection and fragment defaults. parseTracks also records the movie
 * duration for getDuration. When the moov holds PSSH boxes and a helper was given, it sends one
 * licence request with their bytes and the first default key id found. requestLicence is shared
 * with SampleReader, which calls it for PSSH boxes found in moofs.
 */
package com.valsafen.android.internal.t2;

import com.valsafen.android.internal.s2.DrmUtils;
import com.valsafen.mediacodec.drm.widevine.DrmInfo;
import com.valsafen.mediacodec.event.DrmRequestEventHelper;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.OriginalFormatBox;
import org.mp4parser.boxes.iso14496.part12.SchemeTypeBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackExtendsBox;
import org.mp4parser.boxes.iso23001.part7.ProtectionSystemSpecificHeaderBox;
import org.mp4parser.boxes.iso23001.part7.TrackEncryptionBox;
import org.mp4parser.boxes.sampleentry.AbstractSampleEntry;
import org.mp4parser.tools.ByteBufferByteChannel;
import org.mp4parser.tools.Path;
import org.mp4parser.tools.UUIDConverter;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the tracks of an init segment (its moov); a PSSH there asks for a licence.
 */
public final class InitParser {
    /**
     * May be null, in which case requestLicence sends nothing.
     */
    private final DrmRequestEventHelper drmEventHelper;
    /**
     * Set by each parseTracks that finds a moov; a call that returns null leaves the previous
     * value.
     */
    private long duration;

    public InitParser(DrmRequestEventHelper drmEventHelper) {
        this.drmEventHelper = drmEventHelper;
    }

    /** Track id to track of the init segment; null when it has no moov. */
    public Map<Long, TrackDescriptor> parseTracks(ByteBuffer data) {
        MovieBox moov;
        try {
            // duplicate() leaves the caller's position and limit untouched. Any parse failure
            // gives null, the same as a missing moov.
            moov = new IsoFile(new ByteBufferByteChannel(data.duplicate())).getMovieBox();
        } catch (Exception e) {
            return null;
        }
        if (moov == null) {
            return null;
        }
        MovieHeaderBox mvhd = moov.getMovieHeaderBox();
        long movieTimescale = mvhd == null ? 0 : mvhd.getTimescale();
        // The movie duration in microseconds, or 0 without mvhd or with a zero timescale. For
        // example, timescale 1000 and duration 10000 give 10,000,000.
        duration = movieTimescale > 0 ? mvhd.getDuration() * 1_000_000L / movieTimescale : 0;
        Map<Long, TrackDescriptor> tracks = new LinkedHashMap<>();
        TrackEncryptionBox protection = null;
        for (TrackBox trak : moov.getBoxes(TrackBox.class)) {
            long id = trak.getTrackHeaderBox().getTrackId();
            MediaHeaderBox mdhd = trak.getMediaBox().getMediaHeaderBox();
            AbstractSampleEntry entry = trak.getSampleTableBox().getSampleDescriptionBox().getSampleEntry();
            // frma, schm and tenc sit under sinf only in protected sample entries, so each is null
            // for a clear track.
            OriginalFormatBox frma = Path.getPath(entry, "sinf/frma");
            SchemeTypeBox schm = Path.getPath(entry, "sinf/schm");
            TrackEncryptionBox tenc = Path.getPath(entry, "sinf/schi/tenc");
            TrackExtendsBox trex = null;
            // Searches nested boxes to reach the trex inside mvex. If several match, the last one
            // wins; if none matches, trex stays null.
            for (TrackExtendsBox candidate : moov.getBoxes(TrackExtendsBox.class, true)) {
                if (candidate.getTrackId() == id) {
                    trex = candidate;
                }
            }
            // The tkhd duration is in the movie timescale, while the media duration below uses the
            // track's own mdhd timescale.
            long trackDuration = movieTimescale > 0 ? trak.getTrackHeaderBox().getDuration() * 1_000_000L / movieTimescale : 0;
            // For a protected track, the codec is the original format from frma rather than the
            // encrypted entry type.
            tracks.put(id, new TrackDescriptor(id, trak.getMediaBox().getHandlerBox().getHandlerType(), mdhd.getTimescale(),
                    entry, frma != null ? frma.getDataFormat() : entry.getType(), schm != null ? schm.getSchemeType() : null,
                    tenc, trex, trackDuration, mdhd.getTimescale() > 0 ? mdhd.getDuration() * 1_000_000L / mdhd.getTimescale() : 0));
            // Keeps the first tenc in track order; its default key id goes with the licence
            // request.
            protection = protection != null ? protection : tenc;
        }
        // Only PSSH boxes directly inside moov are sent.
        requestLicence(moov.getBoxes(ProtectionSystemSpecificHeaderBox.class),
                protection == null ? null : UUIDConverter.convert(protection.getDefault_KID()), drmEventHelper);
        return tracks;
    }

    /** The duration of the movie (mvhd) last parsed, in microseconds. */
    public long getDuration() {
        return duration;
    }

    /** Asks for a licence for these PSSH boxes, the init data being the boxes one after the other. */
    static void requestLicence(List<ProtectionSystemSpecificHeaderBox> boxes, byte[] keyId, DrmRequestEventHelper helper) {
        if (boxes.isEmpty() || helper == null) {
            return;
        }
        // The buffer is sized from the boxes' declared sizes and filled with their bytes in list
        // order.
        ByteBuffer initData = ByteBuffer.allocate(boxes.stream().mapToInt(box -> (int) box.getSize()).sum());
        for (ProtectionSystemSpecificHeaderBox box : boxes) {
            initData.put(DrmUtils.boxBytes(box));
        }
        helper.dispatchRequestEvent(new DrmInfo(initData.array(), keyId));
    }
}
