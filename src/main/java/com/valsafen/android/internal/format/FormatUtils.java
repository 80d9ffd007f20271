package com.valsafen.android.internal.format;

import android.media.MediaFormat;

import com.valsafen.android.internal.codec.CodecData;

import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * Comparisons of video formats, for keeping, updating or resetting a decoder on a format change.
 */
public final class FormatUtils {
    private FormatUtils() {
    }

    public static boolean isCodecCompatible(CodecData current, CodecData next) {
        return current != null && next != null
                && Objects.equals(current.getString(MediaFormat.KEY_MIME), next.getString(MediaFormat.KEY_MIME));
    }

    public static boolean hasSameDimensions(CodecData current, CodecData next) {
        return current.getInteger(MediaFormat.KEY_WIDTH) == next.getInteger(MediaFormat.KEY_WIDTH)
                && current.getInteger(MediaFormat.KEY_HEIGHT) == next.getInteger(MediaFormat.KEY_HEIGHT);
    }

    public static boolean hasSameInitData(CodecData current, CodecData next) {
        MediaFormat a = current.getMediaFormat();
        MediaFormat b = next.getMediaFormat();
        return Objects.equals(a.getByteBuffer("csd-0"), b.getByteBuffer("csd-0"))
                && Objects.equals(a.getByteBuffer("csd-1"), b.getByteBuffer("csd-1"));
    }

    /** The format's codec data (csd-0 then csd-1) in one heap buffer; null if it has none. */
    public static ByteBuffer getCodecSpecificData(MediaFormat format) {
        ByteBuffer csd0 = format.getByteBuffer("csd-0");
        ByteBuffer csd1 = format.getByteBuffer("csd-1");
        if (csd0 == null) {
            return null;
        }
        ByteBuffer data = ByteBuffer.allocate(csd0.remaining() + (csd1 == null ? 0 : csd1.remaining()));
        data.put(csd0.duplicate());
        if (csd1 != null) {
            data.put(csd1.duplicate());
        }
        data.flip();
        return data;
    }

    /** A copy of the format that lets the decoder grow to the given size (when known). */
    public static MediaFormat withMaxDimensions(MediaFormat format, int maxWidth, int maxHeight) {
        MediaFormat copy = new MediaFormat(format);
        if (maxWidth > 0 && maxHeight > 0) {
            copy.setInteger(MediaFormat.KEY_MAX_WIDTH, maxWidth);
            copy.setInteger(MediaFormat.KEY_MAX_HEIGHT, maxHeight);
        }
        return copy;
    }
}
