/*
 * Selects and instantiates platform MediaCodec decoders for a MIME type and DecoderType.
 * getDecoderSelector builds one selector per key by scanning the regular codec list, filtering
 * candidates with isCodecUsableDecoder, and splitting them into secure and non-secure lists;
 * usable selectors are cached in a static map. getCodec asks the selector to create the first
 * codec of the requested list, adding a ".secure" suffix when getExtension allows it and retrying
 * with the bare name on failure. reselectDecoder first tries the secure or non-secure counterpart
 * of a known codec name before falling back to getCodec. WorkaroundManager holds a static helper
 * that can override both the candidate filtering and the suffix choice.
 */
package com.valsafen.mediacodec.playerext;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;

import com.valsafen.android.api.settings.DecoderSelectionHelper;
import com.valsafen.android.api.settings.DecoderType;
import com.valsafen.android.internal.collections.Logger;
import com.valsafen.android.internal.mediacodec.CodecMethod;
import com.valsafen.android.internal.mediacodec.MediaCodecBlacklist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DecoderSelector {
    private static final String TAG = "THEO_DecoderSelector";
    /**
     * Keyed by the MIME type concatenated with the string form of the DecoderType; reads and
     * writes go through the static synchronized getDecoderSelector and putDecoderSelector, so they
     * share the class monitor.
     */
    private static final Map<String, DecoderSelector> decoderSelectors = new HashMap();
    private final DecoderType decoderType;
    private List<MediaCodecInfo> nonSecureCodecs;
    private final String mimeType;
    private List<MediaCodecInfo> secureCodecs;

    /**
     * Any exception from createByCodecName, including an unknown name, is turned into null so that
     * reselectDecoder can move on to its next option.
     */
    public static MediaCodec getSameDecoder(String codecName) {
        try {
            return MediaCodec.createByCodecName(codecName);
        } catch (Exception e) {
            return null;
        }
    }

    public static class WorkaroundManager {
        /**
         * When this stays null, only the built-in device exclusions in isCodecUsableDecoder and
         * isSecureExtensionUsable apply.
         */
        public static DecoderSelectionHelper decoderSelectionHelper;
        /**
         * Creates a real codec only to read its resolved name, which may carry the ".secure"
         * suffix, and releases it right away so the hardware instance is not held; returns null
         * when no codec could be created.
         */
        public static String getDecoderName(DecoderType decoderType, String mimeType, boolean secure) {
            MediaCodec codec = getCodec(mimeType, secure, decoderType);
            if (codec == null) {
                return null;
            }
            String name = codec.getName();
            codec.release();
            return name;
        }
    }

    /**
     * With a null MIME type both lists stay empty, so isValid fails and getDecoderSelector does
     * not cache the selector.
     */
    private DecoderSelector (String mimeType, DecoderType decoderType) {
        this.secureCodecs = new ArrayList();
        this.nonSecureCodecs = new ArrayList();
        this.mimeType = mimeType;
        this.decoderType = decoderType;
        if (mimeType == null) {
            Logger.logInfo(TAG, "Wrong mime type: " + mimeType);
            return;
        }
        List<MediaCodecInfo> list = new ArrayList();
        // Flag 0 selects the regular codec list; encoders, null entries and codecs rejected by
        // isCodecUsableDecoder are skipped.
        for (MediaCodecInfo mediaCodecInfo : new MediaCodecList(0).getCodecInfos()) {
            if (mediaCodecInfo != null && !mediaCodecInfo.isEncoder() && isCodecUsableDecoder(mimeType, mediaCodecInfo, decoderType)) {
                Logger.logInfo(TAG, "Codec for [" + mimeType + "]: " + mediaCodecInfo.getName());
                // Only an exact, case-sensitive match of the MIME type against a declared type
                // keeps the codec, and the break stops it being added twice.
                for (String supportedType : mediaCodecInfo.getSupportedTypes()) {
                    if (supportedType.equals(mimeType)) {
                        list.add(mediaCodecInfo);
                        break;
                    }
                }
            }
        }
        if (list.isEmpty()) {
            Logger.logInfo(TAG, "Empty list for mime type: " + this.mimeType);
        } else if (list.size() == 1) {
            this.secureCodecs = list;
            this.nonSecureCodecs = list;
        } else {
            // A name ending in ".secure" goes only to the secure list. Any other name goes to the
            // non-secure list and also to the secure list when it reports the secure-playback
            // feature, so one codec can appear in both lists.
            for (MediaCodecInfo candidate : list) {
                if (candidate.getName().endsWith(".secure")) {
                    this.secureCodecs.add(candidate);
                } else {
                    this.nonSecureCodecs.add(candidate);
                    if (candidate.getCapabilitiesForType(mimeType).isFeatureSupported("secure-playback")) {
                        Logger.logInfo(TAG, "Adding secure codec with name: " + this.mimeType);
                        this.secureCodecs.add(candidate);
                    }
                }
            }
            // With no secure candidate, secure requests share the non-secure list, so a secure
            // request still gets a codec.
            if (this.secureCodecs.isEmpty()) {
                this.secureCodecs = this.nonSecureCodecs;
            }
        }
    }

    private MediaCodec createCodec(String mimeType, boolean secure) {
        // Only the first entry is ever tried, so the codec list order decides the choice.
        List<MediaCodecInfo> supportedCodec = secure ? this.secureCodecs : this.nonSecureCodecs;
        if (supportedCodec.isEmpty()) {
            return null;
        }
        MediaCodecInfo supportedCodecInfo = supportedCodec.get(0);
        try {
            // For example, a secure request on codec "X" whose extension resolves to ".secure"
            // creates "X.secure".
            MediaCodec instance = MediaCodec.createByCodecName(supportedCodecInfo.getName() + getExtension(secure, mimeType, supportedCodecInfo));
            Logger.logInfo(TAG, "Created decoder for [" + mimeType + "]: " + supportedCodecInfo.getName() + " - extension: " + getExtension(secure, mimeType, supportedCodecInfo));
            instance.getCodecInfo();
            return instance;
        } catch (Exception e) {
            Logger.logWarning(TAG, "Exception while creating decoder for [" + mimeType + "]:  [" + supportedCodecInfo.getName() + getExtension(secure, mimeType, supportedCodecInfo) + "]: - " + e.getMessage());
            // Falls back to the bare codec name; when the extension was empty this retries the
            // same name.
            try {
                MediaCodec codecWithoutExtension = MediaCodec.createByCodecName(supportedCodecInfo.getName());
                Logger.logInfo(TAG, "Created decoder for [" + mimeType + "]: " + supportedCodecInfo.getName() + " - without extension.");
                return codecWithoutExtension;
            } catch (Exception e2) {
                Logger.logError(TAG, "Exception while creating decoder for [" + mimeType + "]:  [" + supportedCodecInfo.getName() + "]: - " + e2.getMessage());
                return null;
            }
        }
    }

    public static MediaCodec getCodec(String mimeType, boolean secure, DecoderType decoderType) {
        DecoderSelector decoderSelector = getDecoderSelector(mimeType, decoderType);
        return decoderSelector == null ? null : decoderSelector.createCodec(mimeType, secure);
    }

    public static synchronized DecoderSelector getDecoderSelector(String mimeType, DecoderType decoderType) {
        if (mimeType == null) {
            return null;
        }
        // Lookup and creation happen under the class lock, so concurrent callers for the same key
        // get one shared instance.
        DecoderSelector decoderSelector = decoderSelectors.get(mimeType + decoderType);
        if (decoderSelector == null) {
            decoderSelector = new DecoderSelector(mimeType, decoderType);
            // A selector with no candidates is never cached, so each later call for that key scans
            // the codec list again.
            if (!decoderSelector.isValid()) {
                return null;
            }
            putDecoderSelector(mimeType + decoderType, decoderSelector);
        }
        return decoderSelector;
    }

    private String getExtension(boolean secure, String mimeType, MediaCodecInfo codec) {
        // The suffix is added only for secure requests, only when isSecureExtensionUsable agrees,
        // and never to a name that already ends in ".secure", so "X.secure" never becomes
        // "X.secure.secure".
        return secure && isSecureExtensionUsable(codec.getName(), codec) && !codec.getName().endsWith(".secure") ? ".secure" : "";
    }

    private static boolean isCodecUsableDecoder(String mimeType, MediaCodecInfo codec, DecoderType decoderType) {
        boolean shouldOverrideBuiltInDecoderSelectionLogic = false;
        String name = codec.getName();
        // A helper that asks for an override turns off the device exclusions below; whenever a
        // helper is set, its shouldUseDecoder answer is the final result.
        if (WorkaroundManager.decoderSelectionHelper != null && WorkaroundManager.decoderSelectionHelper.shouldOverrideBuiltInDecoderSelectionLogic()) {
            shouldOverrideBuiltInDecoderSelectionLogic = true;
        }
        if (shouldOverrideBuiltInDecoderSelectionLogic) {
            Log.w("THEO_WorkaroundManager", "Skipping built-in decoder selection logic");
        }
        if (WorkaroundManager.decoderSelectionHelper == null || !shouldOverrideBuiltInDecoderSelectionLogic) {
            if ("OMX.SEC.mp3.dec".equals(name)) {
                String model = Build.MODEL;
                // On devices whose model starts with one of these prefixes this MP3 decoder is
                // rejected.
                if (model.startsWith("GT-I9152") || model.startsWith("GT-I9515") || model.startsWith("GT-P5220") || model.startsWith("GT-S7580") || model.startsWith("SM-G350") || model.startsWith("SM-G386") || model.startsWith("SM-T231") || model.startsWith("SM-T530") || model.startsWith("SCH-I535") || model.startsWith("SPH-L710")) {
                    return false;
                }
            }
            if ("OMX.brcm.audio.mp3.decoder".equals(name)) {
                String model = Build.MODEL;
                if (model.startsWith("GT-I9152") || model.startsWith("GT-S7580") || model.startsWith("SM-G350")) {
                    return false;
                }
            }
            if ("OMX.MS.AVC.Decoder".equals(name)) {
                if ("C06".equals(Build.DEVICE)) {
                    return false;
                }
            }
        }
        if (WorkaroundManager.decoderSelectionHelper != null) {
            shouldOverrideBuiltInDecoderSelectionLogic = WorkaroundManager.decoderSelectionHelper.shouldUseDecoder(decoderType, name, codec);
            Log.w("THEO_WorkaroundManager", "DecoderSelector isCodecUsableDecoder: " + name + ": " + shouldOverrideBuiltInDecoderSelectionLogic);
            return shouldOverrideBuiltInDecoderSelectionLogic;
        }
        // With no helper, every decoder that passed the device checks is usable.
        return true;
    }

    /**
     * True when the codec name contains the fixed substring, meaning a flush on that decoder needs
     * a restart.
     */
    public static boolean isDecoderFlushNeedsRestart(String codecName) {
        return codecName.contains("amlogic.avc");
    }

    private boolean isSecureExtensionUsable(String name, MediaCodecInfo codec) {
        boolean shouldSkipSecureExtension = false;
        if (WorkaroundManager.decoderSelectionHelper != null) {
            // A helper answering true forces a false return, so no suffix is appended.
            shouldSkipSecureExtension = WorkaroundManager.decoderSelectionHelper.shouldApplySecureExtensionWorkaround(this.decoderType, name, codec);
            Log.w("THEO_WorkaroundManager", "DecoderSelector skipSecureExtension on:" + name + ": " + shouldSkipSecureExtension);
            if (shouldSkipSecureExtension) {
                return false;
            }
        }
        // The result is true only when the name contains none of these substrings; the ".Exynos"
        // substring counts only before API level 28 (Build.VERSION_CODES.P).
        if (!(name.contains("broadcom") || name.contains(".hisi.video.") || name.contains(".MTK.VIDEO.") || (name.contains(".Exynos") && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) || name.contains("amlogic.avc"))) {
            shouldSkipSecureExtension = true;
        }
        return shouldSkipSecureExtension;
    }

    public static boolean isSetOutputSurfaceWorks(MediaCodec codec) {
        // True unless the blacklist marks this codec name for the setOutputSurface method.
        return !MediaCodecBlacklist.isCodecBlacklisted(CodecMethod.setOutputSurface, codec.getName());
    }

    private boolean isValid() {
        return !this.secureCodecs.isEmpty() || !this.nonSecureCodecs.isEmpty();
    }

    private static synchronized void putDecoderSelector(String mimeType, DecoderSelector decoderSelector) {
        decoderSelectors.put(mimeType, decoderSelector);
    }

    public static MediaCodec reselectDecoder(String codecName, String mimeType, boolean secure, DecoderType decoderType) {
        MediaCodec sameDecoder = null;
        if (codecName != null) {
            // For example, "X.secure" has its 7-character ".secure" suffix stripped to try "X";
            // for a secure request, "X" becomes "X.secure"; a non-secure request with a plain name
            // skips this step and goes straight to getCodec.
            if (codecName.endsWith(".secure")) {
                sameDecoder = getSameDecoder(codecName.substring(0, codecName.length() - 7));
            } else if (secure) {
                sameDecoder = getSameDecoder(codecName + ".secure");
            }
            // A null codecName returns null without calling getCodec.
            if (sameDecoder == null) {
                sameDecoder = getCodec(mimeType, secure, decoderType);
            }
        }
        return sameDecoder;
    }
}
