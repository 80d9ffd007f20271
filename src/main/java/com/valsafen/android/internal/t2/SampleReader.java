/*
 * Turns fMP4 media segments into Sample objects for a listener, using the TrackDescriptor map
 * built by InitParser. parse walks the top-level boxes by their headers and parses each moof. At
 * the next mdat it reads every track fragment of that moof, and PSSH boxes in a moof go to
 * InitParser.requestLicence. readFragment resolves each sample's duration, size and flags through
 * trun, then tfhd, then trex. It copies the sample's bytes and converts times with the track's
 * timescale. createSample picks a clear or encrypted sample type from the track's tenc and the
 * sample's senc entry.
 */
package com.valsafen.android.internal.t2;

import android.media.MediaCodec;

import com.valsafen.android.internal.buffer.ClearSample;
import com.valsafen.android.internal.buffer.EncryptedSample;
import com.valsafen.android.internal.buffer.EncryptedVideoSample;
import com.valsafen.android.internal.buffer.Sample;
import com.valsafen.mediacodec.event.DrmRequestEventHelper;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieFragmentBox;
import org.mp4parser.boxes.iso14496.part12.SampleFlags;
import org.mp4parser.boxes.iso14496.part12.TrackExtendsBox;
import org.mp4parser.boxes.iso14496.part12.TrackFragmentBaseMediaDecodeTimeBox;
import org.mp4parser.boxes.iso14496.part12.TrackFragmentBox;
import org.mp4parser.boxes.iso14496.part12.TrackFragmentHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackRunBox;
import org.mp4parser.boxes.iso23001.part7.CencSampleAuxiliaryDataFormat;
import org.mp4parser.boxes.iso23001.part7.ProtectionSystemSpecificHeaderBox;
import org.mp4parser.boxes.iso23001.part7.SampleEncryptionBox;
import org.mp4parser.boxes.iso23001.part7.TrackEncryptionBox;
import org.mp4parser.tools.ByteBufferByteChannel;
import org.mp4parser.tools.Path;
import org.mp4parser.tools.UUIDConverter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

/**
 * Reads the samples of fMP4 media segments: each moof (tfhd, tfdt, trun, senc) with the mdat after it; other boxes
 * are skipped. Each sample goes to the listener in a heap buffer of its own, at position 0, timed in microseconds.
 */
public final class SampleReader {
    /**
     * Track id to descriptor; fragments of tracks not in the map are skipped.
     */
    private final Map<Long, TrackDescriptor> tracks;
    /**
     * When true, every sample is a sync sample whatever its flags say.
     */
    private final boolean isAudio;
    private final SampleReaderListener listener;
    /**
     * Passed on to InitParser.requestLicence; if it is null, nothing is sent.
     */
    private final DrmRequestEventHelper drmEventHelper;

    public SampleReader(Map<Long, TrackDescriptor> tracks, boolean isAudio, SampleReaderListener listener,
                        DrmRequestEventHelper drmEventHelper) {
        this.tracks = tracks;
        this.isAudio = isAudio;
        this.listener = listener;
        this.drmEventHelper = drmEventHelper;
    }

    /** Reads the segment's samples; offsetUs is added to their times. */
    public void parse(ByteBuffer data, long offsetUs) {
        // A duplicate, so the absolute reads below leave the caller's buffer alone.
        ByteBuffer segment = data.duplicate();
        MovieFragmentBox moof = null;
        int moofStart = 0;
        // Walks box headers, which needs at least 8 bytes (size and type) left. Each step skips a
        // whole box, so only top-level boxes are seen.
        for (int position = segment.position(); position + 8 <= segment.limit(); position += boxSize(segment, position)) {
            String type = boxType(segment, position);
            if ("moof".equals(type)) {
                // Kept because sample offsets without a base data offset count from the start of
                // the moof.
                moofStart = position;
                moof = parseBox(segment, position);
                // A PSSH in a moof asks for a licence with no key id.
                InitParser.requestLicence(moof.getBoxes(ProtectionSystemSpecificHeaderBox.class), null, drmEventHelper);
            } else if ("mdat".equals(type) && moof != null) {
                for (TrackFragmentBox traf : moof.getBoxes(TrackFragmentBox.class)) {
                    readFragment(segment, moofStart, traf, offsetUs);
                }
                // Cleared so that a further mdat without a new moof reads nothing.
                moof = null;
            }
        }
    }

    /**
     * Parses only this box's bytes, through a slice bounded by its size.
     */
    private static MovieFragmentBox parseBox(ByteBuffer segment, int position) {
        ByteBuffer box = segment.duplicate();
        box.position(position).limit(position + (int) boxSize(segment, position));
        try {
            return new IsoFile(new ByteBufferByteChannel(box.slice())).getBoxes(MovieFragmentBox.class).get(0);
        } catch (IOException e) {
            // A moof that mp4parser cannot read stops the whole segment with an unchecked
            // exception.
            throw new IllegalStateException("Unreadable moof: " + e);
        }
    }

    private void readFragment(ByteBuffer segment, int moofStart, TrackFragmentBox traf, long offsetUs) {
        TrackFragmentHeaderBox tfhd = traf.getTrackFragmentHeaderBox();
        TrackDescriptor track = tracks.get(tfhd.getTrackId());
        if (track == null) {
            return;
        }
        TrackExtendsBox trex = track.getTrackExtends();
        TrackFragmentBaseMediaDecodeTimeBox tfdt = Path.getPath(traf, "tfdt");
        SampleEncryptionBox senc = Path.getPath(traf, "senc");
        List<CencSampleAuxiliaryDataFormat> encryption = senc == null ? null : senc.getEntries();
        // Without a tfdt, decode times start at 0.
        long decodeTime = tfdt == null ? 0 : tfdt.getBaseMediaDecodeTime();
        // Offsets are indices into the segment buffer: tfhd's base data offset when present, else
        // the start of the moof.
        long dataOffset = tfhd.hasBaseDataOffset() ? tfhd.getBaseDataOffset() : moofStart;
        // Counts samples across all truns of the fragment, so it lines up with the senc entry
        // list, which covers the whole fragment.
        int index = 0;
        for (TrackRunBox trun : traf.getBoxes(TrackRunBox.class)) {
            if (trun.isDataOffsetPresent()) {
                // A trun with a data offset restarts at the base plus that offset. A trun without
                // one continues right after the previous run's samples.
                dataOffset = (tfhd.hasBaseDataOffset() ? tfhd.getBaseDataOffset() : moofStart) + trun.getDataOffset();
            }
            List<TrackRunBox.Entry> entries = trun.getEntries();
            // i restarts for each run, because only a run's first sample can take the first-sample
            // flags; index keeps counting.
            for (int i = 0; i < entries.size(); i++, index++) {
                TrackRunBox.Entry entry = entries.get(i);
                // Each value comes from the trun entry, else from tfhd's default, else from trex's
                // default.
                long duration = trun.isSampleDurationPresent() ? entry.getSampleDuration()
                        : tfhd.hasDefaultSampleDuration() ? tfhd.getDefaultSampleDuration() : trex.getDefaultSampleDuration();
                int size = (int) (trun.isSampleSizePresent() ? entry.getSampleSize()
                        : tfhd.hasDefaultSampleSize() ? tfhd.getDefaultSampleSize() : trex.getDefaultSampleSize());
                // Null flags leave the sample counted as sync below.
                SampleFlags flags = i == 0 && trun.isFirstSampleFlagsPresent() ? trun.getFirstSampleFlags()
                        : trun.isSampleFlagsPresent() ? entry.getSampleFlags()
                        : tfhd.hasDefaultSampleFlags() ? tfhd.getDefaultSampleFlags() : trex == null ? null : trex.getDefaultSampleFlags();
                // The composition offset defaults to 0, making presentation time equal to decode
                // time.
                long composition = trun.isSampleCompositionTimeOffsetPresent() ? entry.getSampleCompositionTimeOffset() : 0;
                // Each sample gets its own heap buffer, flipped so it reads from 0 to its size.
                ByteBuffer sampleData = ByteBuffer.allocate(size);
                ByteBuffer source = segment.duplicate();
                source.position((int) dataOffset).limit((int) dataOffset + size);
                sampleData.put(source).flip();
                boolean sync = isAudio || flags == null || !flags.isSampleIsDifferenceSample();
                // Times become microseconds plus offsetUs: with timescale 90000, a decode time of
                // 180000 and an offsetUs of 0, the sample starts at 2,000,000. A sample beyond the
                // senc entries gets no encryption data.
                listener.appendSample(createSample(track, track.toMicros(decodeTime) + offsetUs, sampleData,
                        track.toMicros(duration), track.toMicros(decodeTime + composition) + offsetUs, sync,
                        encryption != null && index < encryption.size() ? encryption.get(index) : null));
                // The next sample's decode time and bytes follow straight on from this one.
                decodeTime += duration;
                dataOffset += size;
            }
        }
    }

    private static Sample createSample(TrackDescriptor track, long decodeTime, ByteBuffer data, long duration,
                                       long presentationTime, boolean sync, CencSampleAuxiliaryDataFormat encryption) {
        TrackEncryptionBox tenc = track.getTrackEncryption();
        // The sample is clear when the track has no tenc or its isProtected byte is 0.
        if (tenc == null || (tenc.getDefaultAlgorithmId() & 0xff) == 0) {
            return sync ? new ClearSample(decodeTime, data, duration, presentationTime) : new Sample(decodeTime, data, duration, presentationTime);
        }
        // tenc v1 keeps its pattern (crypt and skip blocks) in the byte before isProtected
        int pattern = (tenc.getDefaultAlgorithmId() >> 8) & 0xff;
        // Schemes starting with cbc use AES-CBC; every other scheme, or none, uses AES-CTR.
        boolean cbc = track.getScheme() != null && track.getScheme().startsWith("cbc");
        int mode = cbc ? MediaCodec.CRYPTO_MODE_AES_CBC : MediaCodec.CRYPTO_MODE_AES_CTR;
        byte[] keyId = UUIDConverter.convert(tenc.getDefault_KID());
        // Without a senc entry, the iv and the subsample pairs stay null.
        byte[] iv = encryption == null ? null : encryption.iv;
        CencSampleAuxiliaryDataFormat.Pair[] pairs = encryption == null ? null : encryption.pairs;
        // The pattern byte splits into crypt blocks (high nibble) and skip blocks (low nibble), so
        // 0x19 gives 1 and 9. Sync samples become EncryptedVideoSample and others EncryptedSample,
        // just as clear ones split into ClearSample and Sample.
        return sync ? new EncryptedVideoSample(decodeTime, data, duration, presentationTime, mode, iv, keyId, pairs, pattern >> 4, pattern & 0xf)
                : new EncryptedSample(decodeTime, data, duration, presentationTime, mode, iv, keyId, pairs, pattern >> 4, pattern & 0xf);
    }

    /** The size of the box at this position; a size of 0 runs to the end. */
    static long boxSize(ByteBuffer data, int position) {
        // Read as unsigned, so sizes above 2^31 stay positive. A size of 1 means a 64-bit size
        // follows the type; it is read only when 16 header bytes fit, and otherwise 1 is returned
        // as it is.
        long size = data.getInt(position) & 0xffffffffL;
        if (size == 1 && position + 16 <= data.limit()) {
            size = data.getLong(position + 8);
        } else if (size == 0) {
            size = data.limit() - position;
        }
        return size;
    }

    /**
     * The four bytes after the size field, read as ASCII, such as moof or mdat.
     */
    static String boxType(ByteBuffer data, int position) {
        byte[] type = new byte[4];
        for (int i = 0; i < 4; i++) {
            type[i] = data.get(position + 4 + i);
        }
        return new String(type, java.nio.charset.StandardCharsets.US_ASCII);
    }

    /** Takes the samples read. */
    public interface SampleReaderListener {
        /**
         * Called once per sample, in the order the samples appear in each run.
         */
        boolean appendSample(Sample sample);
    }
}
