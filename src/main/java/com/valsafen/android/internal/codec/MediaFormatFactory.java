/*
 * Builds Android decoder formats from the sample entries of MP4 tracks and answers audio questions
 * for the output path. createFormat reads the codec name and the entry's configuration box: for
 * AVC it builds csd-0 and csd-1 from the parameter sets through withStartCodes, and for AAC it
 * builds csd-0 from the decoder config. The remaining helpers compare or interpret formats that
 * are wrapped in CodecData, where a missing integer key reads as 0. No state is kept, and the
 * class cannot be instantiated.
 */
package com.valsafen.android.internal.codec;

import android.media.AudioFormat;
import android.media.MediaFormat;
import com.valsafen.android.internal.format.FormatUtils;

import com.valsafen.android.internal.t2.TrackDescriptor;

import org.mp4parser.boxes.iso14496.part1.objectdescriptors.DecoderConfigDescriptor;
import org.mp4parser.boxes.iso14496.part14.ESDescriptorBox;
import org.mp4parser.boxes.iso14496.part15.AvcConfigurationBox;
import org.mp4parser.boxes.sampleentry.AbstractSampleEntry;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.tools.Path;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Objects;

/**
 * Decoder formats from the sample entries of init segments, and the comparisons of audio formats.
 */
public final class MediaFormatFactory {
    /**
     * Prefix written before every parameter set that withStartCodes copies.
     */
    private static final byte[] START_CODE = {0, 0, 0, 1};

    private MediaFormatFactory() {
    }

    /** The decoder format of the track: mime, size or sample rate and channels, codec data; null if unsupported. */
    public static MediaFormat createFormat(TrackDescriptor track) {
        // A codec other than avc1, avc3 or mp4a, or an entry of the wrong class, leaves format
        // null, so the method returns null.
        AbstractSampleEntry entry = track.getSampleEntry();
        String codec = track.getCodec();
        MediaFormat format = null;
        if (("avc1".equals(codec) || "avc3".equals(codec)) && entry instanceof VisualSampleEntry) {
            VisualSampleEntry video = (VisualSampleEntry) entry;
            // Path.getPath gives null when the entry has no such child box, and the track is then
            // treated as unsupported.
            AvcConfigurationBox avcC = Path.getPath(video, "avcC");
            if (avcC == null) {
                return null;
            }
            format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, video.getWidth(), video.getHeight());
            // Sequence parameter sets go into csd-0 and picture parameter sets into csd-1, each
            // with the prefix before it.
            format.setByteBuffer("csd-0", withStartCodes(avcC.getSequenceParameterSets()));
            format.setByteBuffer("csd-1", withStartCodes(avcC.getPictureParameterSets()));
        } else if ("mp4a".equals(codec) && entry instanceof AudioSampleEntry) {
            AudioSampleEntry audio = (AudioSampleEntry) entry;
            ESDescriptorBox esds = Path.getPath(audio, "esds");
            // A missing esds box short-circuits to a null config, which the next check turns into
            // a null result.
            DecoderConfigDescriptor config = esds == null ? null : esds.getEsDescriptor().getDecoderConfigDescriptor();
            if (config == null || config.getAudioSpecificInfo() == null) {
                return null;
            }
            // The sample rate arrives as a long and is narrowed to int.
            format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, (int) audio.getSampleRate(), audio.getChannelCount());
            format.setByteBuffer("csd-0", ByteBuffer.wrap(config.getAudioSpecificInfo().getConfigBytes()));
        }
        // A duration of zero or less is left off the format rather than written.
        if (format != null && track.getMediaDuration() > 0) {
            format.setLong(MediaFormat.KEY_DURATION, track.getMediaDuration());
        }
        return format;
    }

    /**
     * Makes two passes: the first sizes the buffer exactly and the second fills it. For example,
     * units of 10 and 4 bytes give (4+10)+(4+4) = 22 bytes. An empty list gives an empty buffer.
     */
    private static ByteBuffer withStartCodes(List<ByteBuffer> units) {
        int size = 0;
        for (ByteBuffer unit : units) {
            size += START_CODE.length + unit.remaining();
        }
        ByteBuffer data = ByteBuffer.allocate(size);
        for (ByteBuffer unit : units) {
            // duplicate() leaves the source buffer's position untouched, so the box's parameter
            // sets can be read again later.
            data.put(START_CODE).put(unit.duplicate());
        }
        // After flip, position is 0 and the limit marks the written size, so readers see exactly
        // the copied bytes.
        data.flip();
        return data;
    }

    /** Bytes of one PCM sample of this encoding (the default one being 16 bits). */
    public static int getBytesPerSample(int encoding) {
        // Float and 32-bit PCM both take 4 bytes. Any encoding not listed here, 16-bit included,
        // falls back to 2.
        switch (encoding) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case AudioFormat.ENCODING_PCM_24BIT_PACKED:
                return 3;
            case AudioFormat.ENCODING_PCM_FLOAT:
            case AudioFormat.ENCODING_PCM_32BIT:
                return 4;
            default:
                return 2;
        }
    }

    /** The output channel mask of this many channels. */
    public static int getAudioChannelMask(int channelCount) {
        // A count of 2 maps to stereo, and so does any count not listed here (0, negative, or more
        // than 8). Three channels map to stereo plus front centre.
        switch (channelCount) {
            case 1:
                return AudioFormat.CHANNEL_OUT_MONO;
            case 3:
                return AudioFormat.CHANNEL_OUT_STEREO | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
            case 4:
                return AudioFormat.CHANNEL_OUT_QUAD;
            case 5:
                return AudioFormat.CHANNEL_OUT_QUAD | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
            case 6:
                return AudioFormat.CHANNEL_OUT_5POINT1;
            case 7:
                return AudioFormat.CHANNEL_OUT_5POINT1 | AudioFormat.CHANNEL_OUT_BACK_CENTER;
            case 8:
                return AudioFormat.CHANNEL_OUT_7POINT1_SURROUND;
            default:
                return AudioFormat.CHANNEL_OUT_STEREO;
        }
    }

    /** Whether a decoder configured for the current format can go on with the new one. */
    public static boolean isDecoderCompatible(CodecData newFormat, CodecData current) {
        // All three must hold: FormatUtils's codec check (note the current format comes first
        // there), equal sample rate, channels and encoding, and equal csd-0 contents.
        // Objects.equals makes two missing csd-0 buffers count as equal, while ByteBuffer.equals
        // compares the remaining bytes.
        return FormatUtils.isCodecCompatible(current, newFormat) && isSameFormat(newFormat, current)
                && Objects.equals(newFormat.getMediaFormat().getByteBuffer("csd-0"), current.getMediaFormat().getByteBuffer("csd-0"));
    }

    /** Whether two audio formats have the same sample rate, channels and encoding. */
    public static boolean isSameFormat(CodecData first, CodecData second) {
        // Missing keys read as 0 through CodecData.getInteger, so two formats that both lack PCM
        // encoding match, but a format that states an encoding does not match one that omits it.
        return first.getInteger(MediaFormat.KEY_SAMPLE_RATE) == second.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                && first.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == second.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                && first.getInteger(MediaFormat.KEY_PCM_ENCODING) == second.getInteger(MediaFormat.KEY_PCM_ENCODING);
    }
}
