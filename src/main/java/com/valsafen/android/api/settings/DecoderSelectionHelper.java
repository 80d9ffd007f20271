package com.valsafen.android.api.settings;

import android.media.MediaCodecInfo;

/**
 * An app's say in which device decoders the player uses.
 */
public interface DecoderSelectionHelper {
    /** Whether the player's own exclusions of known bad decoders are skipped. */
    boolean shouldOverrideBuiltInDecoderSelectionLogic();

    /** Whether the decoder of this name may be used for this kind of media. */
    boolean shouldUseDecoder(DecoderType decoderType, String name, MediaCodecInfo codecInfo);

    /** Whether protected content is decoded without adding ".secure" to this decoder's name. */
    boolean shouldApplySecureExtensionWorkaround(DecoderType decoderType, String name, MediaCodecInfo codecInfo);
}
