/*
 * Drives one Android MediaCodec for a single audio or video track, with subclasses deciding how a
 * format change is handled and reacting to DRM and output-format events. decodeSample first calls
 * resetDecoder, which checks DRM keys and then keeps, updates, flushes or re-creates the codec;
 * only then does doInput queue the sample. getDecodedResult drains ready output buffers into the
 * decoded list, and callers read its head through the getDecoded methods before giving it back
 * with resetOutputBuffer. The flushed flag, the input and output counters and waitingSynchroFrame
 * are shared state that these paths read and reset. flush() only sets the flushed flag, and the
 * actual flush or rebuild happens on the next decodeSample.
 */
package com.valsafen.mediacodec.playerext;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.valsafen.android.api.settings.DecoderType;
import com.valsafen.android.internal.buffer.Sample;
import com.valsafen.android.internal.codec.CodecData;
import com.valsafen.android.internal.collections.Logger;
import com.valsafen.android.internal.drm.DefaultDrmController;
import com.valsafen.android.internal.s2.WidevineSession;
import com.valsafen.mediacodec.metrics.HespMetricsCollector;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class Decoder {
    final protected String TAG;

    /**
     * Status codes returned by decodeSample, resetDecoder, getDecodedResult and checkStreamEnd.
     * REPEAT asks the caller to offer the same sample again later, and SYNCHRO means a non-sync
     * sample was refused while a sync sample is awaited.
     */
    static final int DECODER_OK = 0;
    static final int DECODER_SURFACE = 1;
    static final int DECODER_ERROR = 2;
    static final int DECODER_INIT = 3;
    static final int DECODER_REPEAT = 4;
    static final int DECODER_SYNCHRO = 5;
    static final int DECODER_TIMEOUT = 6;
    static final int DECODER_STREAM_END = 7;

    /**
     * Verdicts from the subclass's checkDecoderCanBeKept, which resetDecoder acts on when the
     * format, DRM session or flush state has changed.
     */
    protected static final int KEEP_DECODER = 0;
    protected static final int CONFIGURE_DECODER = 1;
    protected static final int RESET_DECODER = 2;
    protected static final int UPDATE_DECODER = 3;
    protected static final int FLUSH_DECODER = 4;

    /**
     * Null means no codec exists. isValid tests this, releaseDecoder resets it, and resetDecoder
     * creates a codec on the next sample.
     */
    protected MediaCodec decoder = null;
    private ByteBuffer[] mInputBuffers;
    private ByteBuffer[] mOutputBuffers;
    private MediaCodec.BufferInfo mBufferInfo;
    /**
     * Starts true and is set again by cleanBuffers, performFlush and setSkipToSynchroFrame. While
     * it is true, resetDecoder refuses non-sync samples with DECODER_SYNCHRO, so decoding restarts
     * on a sync sample.
     */
    private boolean waitingSynchroFrame = true;

    public static class RawInfo {
        final int index;
        final long time;
        final boolean synchro;

        RawInfo(int index, long time, boolean synchro) {
            this.index = index;
            this.time = time;
            this.synchro = synchro;
        }
    }

    /**
     * Copy of the MediaCodec.BufferInfo for one dequeued output buffer. The index stays owned by
     * this class until releaseOutputBuffer or decodedIsEmpty hands it back to the codec.
     */
    public static class DecodedInfo {
        final int index;
        final long time;
        final int size;
        final int offset;
        final int flags;

        DecodedInfo(int index, long time, int size, int offset, int flags) {
            this.index = index;
            this.time = time;
            this.size = size;
            this.offset = offset;
            this.flags = flags;
        }
    }

    /**
     * Output buffers waiting to be consumed, with the head being the next one. Video frames that
     * carry data are kept sorted by presentation time through addDecoded, while audio and
     * zero-size or config entries are appended in arrival order.
     */
    protected List<DecodedInfo> decoded = new ArrayList<>();

    protected CodecData currentRawFormat;
    /**
     * Taken from the last sample given to decodeSample. getDecodedTime returns currentTime when no
     * decoded frame is waiting.
     */
    private long currentTime, currentDuration;
    protected CodecData currentInitFormat;
    protected CodecData dispatchFormat;
    /**
     * inputCounter counts samples queued and outputCounter counts output buffers released. When
     * input runs ahead, isAllDecoded knows frames are still inside the codec.
     */
    protected long inputCounter;
    protected long outputCounter;
    protected CodecData currentOutputFormat;
    /**
     * Key id of the last encrypted sample accepted by checkDrm, so a run of samples with the same
     * key skips the session lookup.
     */
    private byte[] currentKeyId = null;
    protected boolean vorbis;
    /**
     * Set when checkDrm switches or loses the DRM session. Because MediaCrypto is bound at
     * configure time, this makes resetDecoder reconsider the codec even when the format is
     * unchanged.
     */
    protected boolean drmReset = false;
    /**
     * When it is non-null and no flush is pending, updateDecoder queues these bytes with
     * BUFFER_FLAG_CODEC_CONFIG instead of reconfiguring the codec.
     */
    protected ByteBuffer initInfo = null;
    protected final DefaultDrmController drmController;
    protected WidevineSession currentDrmSession = null;

    protected Decoder(AVSynchronizer synchronizer, DefaultDrmController drmController, String TAG) {
        this.TAG = TAG;
        decoder = null;
        currentRawFormat = null;
        currentInitFormat = null;
        dispatchFormat = null;
        this.synchronizer = synchronizer;
        this.drmController = drmController;
    }

    /**
     * Resets the bookkeeping for a new or released codec instance. Clearing flushed lets a freshly
     * configured codec accept input.
     */
    protected void cleanBuffers() {
        mInputBuffers = null;
        mOutputBuffers = null;
        decoded.clear();
        lastInputSample = null;
        inputCounter = 0;
        outputCounter = 0;
        initInfo = null;
        flushed = false;
        internalDecoderLatency = 0;
        waitingSynchroFrame = true;
        drmReset = false;
        synchronizerResetInput();
    }

    /**
     * True makes doInput, decodedIsEmpty and getDecodedResult short-circuit until performFlush or
     * cleanBuffers clears it.
     */
    protected boolean flushed = true;
    protected final AVSynchronizer synchronizer;

    abstract boolean isVideo();

    abstract boolean isAudio();

    /**
     * Can change state: isAllDecoded queues end of stream while frames remain in the codec, so the
     * caller repeats this call until it returns DECODER_STREAM_END.
     */
    protected int checkStreamEnd() {
        return isAllDecoded() ? Decoder.DECODER_STREAM_END : Decoder.DECODER_REPEAT;
    }

    /**
     * The first call drops a config or empty head entry, and releases the codec if end of stream
     * sits at the head. The sample is queued only when resetDecoder returns OK. A negative index
     * means no free input buffer, a pending flush or a failed queue, and all of these ask the
     * caller to repeat.
     */
    protected int decodeSample(Sample sample) {
        decodedIsEmpty();
        currentTime = sample.getDecodeTime();
        currentDuration = sample.getDuration();
        int err = resetDecoder(sample);
        if (err != DECODER_OK) {
            return err;
        }
        int index = doInput(sample, 0);
        if (index < 0) {
            return Decoder.DECODER_REPEAT;
        } else {
            return Decoder.DECODER_OK;
        }
    }

    protected abstract DecoderType getType();

    public CodecData getFormat() {
        return currentRawFormat;
    }

    public CodecData getOutputFormat() {
        // Falls back to the raw track format until a subclass records a decoder output format.
        // createDecoder clears it for each new codec.
        return currentOutputFormat == null ? getFormat() : currentOutputFormat;
    }

    long getCurrentDuration() {
        return currentDuration;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    CodecData getInitFormat(CodecData format) {
        return format;
    }

    /**
     * decoderConfigure releases the codec when configure throws, so a null decoder afterwards is
     * how failure is detected here.
     */
    private int setConfiguration(CodecData format) {
        decoderConfigure(format);
        if (decoder != null) {
            return Decoder.DECODER_OK;
        } else {
            return Decoder.DECODER_ERROR;
        }
    }

    /**
     * No output surface is passed here. The crypto object comes from the current DRM session, or
     * is null for clear content.
     */
    protected void decoderConfigure(CodecData format) {
        try {
            decoder.configure(format.getMediaFormat(), null, getMediaCrypto(), 0);
            currentInitFormat = format;
            cleanBuffers();
        } catch (Exception e) {
            Logger.logWarning(TAG, "Configure decoder exception: " + e);
            releaseDecoder();
        }
    }

    protected MediaCrypto getMediaCrypto() {
        return currentDrmSession == null ? null : currentDrmSession.getMediaCrypto();
    }

    protected abstract void setDrmReady();

    protected abstract void setDrmWait();

    /**
     * Decides what the codec must do before a sample can be queued. It returns OK to proceed,
     * SYNCHRO to drop a non-sync sample, REPEAT to retry the same sample, and ERROR or INIT on
     * failure. If DRM keys are missing, a sync sample is retried while a non-sync sample is
     * dropped.
     */
    private int resetDecoder(Sample sample) {
        int result = Decoder.DECODER_OK;
        CodecData format = sample.getTrack();
        if (!checkDrm(sample)) {
            setDrmWait();
            result = sample.isSync() ? Decoder.DECODER_REPEAT : Decoder.DECODER_SYNCHRO;
            return result;
        }
        setDrmReady();
        if (decoder != null) {
            // CodecData is compared by reference, so a new track object with equal content still
            // triggers the check.
            if (format != currentRawFormat || drmReset || flushed) {
                int decRes = checkDecoderCanBeKept(format);
                // RESET and CONFIGURE verdicts wait until isAllDecoded says the codec has drained,
                // and meanwhile it queues end of stream. For example, with 5 samples in and 3
                // released it returns false, so this returns REPEAT. While flushed, isAllDecoded
                // is true, so the verdict applies at once.
                if (decRes == KEEP_DECODER || decRes == UPDATE_DECODER || decRes == FLUSH_DECODER || isAllDecoded()) {
                    if (isVideo()) {
                        synchronizer.resetDisableSkippingCounter();
                    }
                    // RESET and CONFIGURE release the codec and fall through to creation below.
                    // KEEP, as the default, adopts the new format without touching the codec.
                    switch (decRes) {
                        case RESET_DECODER:
                        case CONFIGURE_DECODER:
                            releaseDecoder();
                            break;
                        case FLUSH_DECODER:
                            if (isVideo()) {
                                // The video codec is flushed in place and the same sample is
                                // retried on the next call. Audio is re-created instead.
                                performFlush();
                                return DECODER_REPEAT;
                            } else {
                                releaseDecoder();
                            }
                            break;
                        case UPDATE_DECODER:
                            // REPEAT when no input buffer was free for the config data, so the
                            // sample comes back and the update is tried again.
                            if (!updateDecoder(format)) {
                                return DECODER_REPEAT;
                            }
                            currentRawFormat = format;
                            waitingSynchroFrame = !sample.isSync();
                            result = waitingSynchroFrame ? Decoder.DECODER_SYNCHRO : Decoder.DECODER_OK;
                            return result;
                        default:
                            currentRawFormat = format;
                            waitingSynchroFrame = !sample.isSync();
                            result = waitingSynchroFrame ? Decoder.DECODER_SYNCHRO : Decoder.DECODER_OK;
                            return result;
                    }
                } else {
                    return Decoder.DECODER_REPEAT;
                }
            } else {
                // Same format and nothing pending. Once a sync sample clears the wait, later
                // samples pass with OK.
                if (waitingSynchroFrame) {
                    waitingSynchroFrame = !sample.isSync();
                    return waitingSynchroFrame ? Decoder.DECODER_SYNCHRO : Decoder.DECODER_OK;
                }
                return result;
            }
        }
        // Reached with no codec, either on the first sample or after a release above.
        if (decoder == null) {
            result = createDecoder(format.getString(MediaFormat.KEY_MIME), sample.isSubSampleEncrypted());
        }
        if (result != Decoder.DECODER_OK) {
            return result;
        }
        currentRawFormat = format;
        // currentRawFormat is updated before configure and start, so a failure still leaves the
        // new format recorded.
        currentInitFormat = getInitFormat(currentRawFormat);
        result = setConfiguration(currentInitFormat);
        if (result == DECODER_OK) {
            result = startDecoder();
        }
        if (result == Decoder.DECODER_OK) {
            waitingSynchroFrame = !sample.isSync();
            result = waitingSynchroFrame ? Decoder.DECODER_SYNCHRO : Decoder.DECODER_OK;
        }

        return result;
    }

    /**
     * Clear samples always pass. A session that has lost its keys is dropped first, and then the
     * remembered key, the current session and finally any other session found by the controller
     * are tried in that order. Changing or losing the session sets drmReset.
     */
    private boolean checkDrm(Sample sample) {
        if (!sample.isSubSampleEncrypted()) {
            return true;
        }
        if (currentDrmSession != null && !currentDrmSession.getKeysReady()) {
            currentDrmSession = null;
            currentKeyId = null;
        }
        byte[] keyId = sample.getKeyId();
        if (Arrays.equals(currentKeyId, keyId)) {
            return true;
        }
        if (currentDrmSession != null && currentDrmSession.containsKeyId(keyId)) {
            currentKeyId = keyId;
            return true;
        }
        WidevineSession session = drmController.findOtherSession(keyId, currentDrmSession);
        if (session != null) {
            currentDrmSession = session;
            currentKeyId = keyId;
            drmReset = true;
            return true;
        }
        currentDrmSession = null;
        currentKeyId = null;
        drmReset = true;
        return false;
    }

    /**
     * A codec is re-obtained by the remembered name only when mime type, security and a known name
     * all match. Before any output buffer has been released, reselectDecoder is used instead of
     * getSameDecoder. If that yields nothing, a codec is chosen by mime type, security and track
     * type, and only this path updates the vorbis flag.
     */
    private int createDecoder(String mime, boolean isSubsampleEncrypted) {
        currentOutputFormat = null;
        if (mime.equals(currentMime) && isSubsampleEncrypted == currentSecurity && currentDecoderName != null) {
            if (decoderJustCreated) {
                decoder = DecoderSelector.reselectDecoder(currentDecoderName, mime, isSubsampleEncrypted, getType());
            } else {
                decoder = DecoderSelector.getSameDecoder(currentDecoderName);
            }
        }
        if (decoder == null) {
            currentDecoderName = null;
            vorbis = mime.contains("vorbis");
            decoder = DecoderSelector.getCodec(mime, isSubsampleEncrypted, getType());
        }
        if (decoder != null) {
            getCapabilities(decoder, mime);
            currentMime = mime;
            currentSecurity = isSubsampleEncrypted;
            currentDecoderName = decoder.getName();
            Log.i(TAG, "Decoder created successfully with name: " + currentDecoderName + " | security: " + currentSecurity + " | Mime: " + currentMime);
            return Decoder.DECODER_OK;
        }
        // The synchronizer is told of the failure before DECODER_ERROR goes back through
        // resetDecoder.
        synchronizer.dispatchError();
        Logger.logError(TAG, "ERROR: decoder with " + "mime: " + mime + " security: " + isSubsampleEncrypted + " can not be created");
        return Decoder.DECODER_ERROR;
    }

    abstract int checkDecoderCanBeKept(CodecData format);

    public boolean isVorbis() {
        return vorbis;
    }

    /**
     * Called by getDecodedResult on INFO_OUTPUT_FORMAT_CHANGED. The base class ignores it.
     */
    protected void handleOutputFormat(final MediaFormat outputFormat) {
    }

    /**
     * Returns true when there is nothing to send. The config bytes are copied from the backing
     * array, so initInfo must be array-backed. They are queued at time 0 without waiting, and
     * initInfo is cleared only once queued, so a busy codec returns false and the next call
     * retries.
     */
    private boolean updateDecoder(CodecData format) {
        if (initInfo != null && !flushed) {
            try {
                int index = decoder.dequeueInputBuffer(0);
                if (index >= 0) {
                    ByteBuffer buffer = decoder.getInputBuffer(index);
                    buffer.clear();
                    buffer.put(initInfo.array(), initInfo.arrayOffset(), initInfo.remaining());
                    decoder.queueInputBuffer(index, 0, initInfo.remaining(), 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                    initInfo = null;
                    currentInitFormat = format;
                    return true;
                }
                return false;
            } catch (Exception e) {
                Logger.logWarning(TAG, "Exception of dequeueInputBuffer() " + e);
                releaseDecoder();
                return false;
            }
        }
        return true;
    }

    public int getDecodedResult() {
        return getDecodedResult(0);
    }

    /**
     * Makes resetDecoder refuse non-sync samples until a sync sample arrives.
     */
    void setSkipToSynchroFrame() {
        waitingSynchroFrame = true;
    }

    /**
     * Called through decodedIsEmpty first, so a config or empty head entry may be dropped before
     * the key frame flag is read.
     */
    boolean isDecodedSynchro() {
        return !decodedIsEmpty() && (decoded.get(0).flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
    }

    public long getDecodedTime() {
        return decodedIsEmpty() ? currentTime : decoded.get(0).time;
    }

    int getDecodedSize() {
        return decodedIsEmpty() ? 0 : decoded.get(0).size;
    }

    boolean hasDecoded() {
        return !decodedIsEmpty();
    }

    boolean hasOutput() {
        return isValid() && !decodedIsEmpty();
    }

    public void destroy() {
        releaseDecoder();
    }

    /**
     * Together with the 500000 µs latency limit, this sets when isInternalDecoderLatencyLimit
     * reports that the video codec holds too much.
     */
    private static final int INTERNAL_DECODER_FRAMES_LIMIT = 21;

    // Inserts the frame so that the list stays ordered by presentation time.
    private void addDecoded(DecodedInfo decodedInfo) {
        int position = 0;
        Iterator<DecodedInfo> iterator = decoded.iterator();
        while (iterator.hasNext()) {
            DecodedInfo next = iterator.next();
            if (next.time > decodedInfo.time)
                break;
            position++;
        }
        decoded.add(position, decodedInfo);
    }

    /**
     * Not a pure query. A flush pending or an empty list reads as empty, and a plain frame with no
     * flags reads as non-empty. End of stream at the head releases the whole codec. A config or
     * zero-size head entry is handed back and removed, at most one per call, and then the result
     * depends on what is left.
     */
    private boolean decodedIsEmpty() {
        if (decoded.isEmpty() || flushed) {
            return true;
        }
        DecodedInfo info = decoded.get(0);
        if (info.flags == 0) {
            return false;
        }
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            releaseDecoder();
            return true;
        }
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            decoder.releaseOutputBuffer(info.index, false);
            mOutputBuffers[info.index].clear();
            decoded.remove(0);
        } else if (info.size == 0) {
            decoder.releaseOutputBuffer(info.index, false);
            mOutputBuffers[info.index].clear();
            decoded.remove(0);
        } else {
            return false;
        }
        return decoded.isEmpty();
    }

    protected void setDecoderSurface(Surface surface) {
    }

    abstract void dispatchFormat();

    protected void getCapabilities(MediaCodec decoder, String mime) {
    }

    /**
     * The buffer arrays are cached right after start because releaseOutputBuffer and
     * decodedIsEmpty clear entries by index. On failure the codec is released and DECODER_INIT is
     * returned.
     */
    protected int startDecoder() {
        if (decoder != null) {
            try {
                decoder.start();
                mInputBuffers = decoder.getInputBuffers();
                mOutputBuffers = decoder.getOutputBuffers();
                mBufferInfo = new MediaCodec.BufferInfo();
            } catch (Exception e) {
                Logger.logWarning(TAG, "Start decoder exception: " + e);
                releaseDecoder();
                return DECODER_INIT;
            }
        } else {
            return DECODER_INIT;
        }
        return DECODER_OK;
    }

    /**
     * Last sample queued successfully. It is cleared by cleanBuffers and performFlush.
     */
    protected Sample lastInputSample;

    /**
     * Returns the input buffer index used, or a negative value when no buffer was free, a flush is
     * pending, or queuing failed and the codec was released. The sample's presentation time
     * becomes the codec timestamp, and encrypted samples go through queueSecureInputBuffer with
     * their crypto info. inputCounter advances only after a successful queue.
     */
    private int doInput(Sample sample, long timeout) {
        if (flushed) {
            return -1;
        }
        int index = -1;
        try {
            index = decoder.dequeueInputBuffer(timeout);
        } catch (Exception e) {
            Logger.logInfo(TAG, "Exception of dequeueInputBuffer() in doInput " + e);
            releaseDecoder();
            return -1;
        }

        if (index >= 0) {
            ByteBuffer ptr = decoder.getInputBuffer(index);
            ptr.clear();
            ptr.put(sample.getData().array(), sample.getData().arrayOffset(), (int) sample.getSize());
            try {
                if (sample.isSubSampleEncrypted()) {
                    decoder.queueSecureInputBuffer(index, 0, sample.getCryptoInfo(), sample.getPresentationTime(), 0);
                } else {
                    decoder.queueInputBuffer(index, 0, (int) sample.getSize(), sample.getPresentationTime(), 0);
                }
            } catch (Exception e) {
                Logger.logInfo(TAG, "Exception of queueInputBuffer() in doInput" + e);
                releaseDecoder();
                return -1;
            }

            ++inputCounter;
            lastInputSample = sample;
        } else {
            // With no free input buffer, the synchronizer is told through setVideoInput or
            // setAudioInput.
            synchronizerSetInput();
        }

        return index;
    }

    private long internalDecoderLatency = 0;
    private static final long INTERNAL_DECODER_LATENCY_LIMIT_MICROSEC = 500000;
    private String currentDecoderName = null;
    private boolean currentSecurity = false;
    private String currentMime = null;
    private boolean decoderJustCreated = true;
    private static final boolean LIMIT_INTERNAL_DECODER_BUFFER = false;

    /**
     * Applies to video only. For example, with 40 samples in, 15 released and a latency of 600000
     * µs, 25 exceeds 21, so the synchronizer is notified and this returns true.
     */
    private boolean isInternalDecoderLatencyLimit() {
        if (isVideo() && internalDecoderLatency > INTERNAL_DECODER_LATENCY_LIMIT_MICROSEC && (inputCounter - outputCounter) > INTERNAL_DECODER_FRAMES_LIMIT) {
            synchronizerSetInput();
            return true;
        }
        return false;
    }

    private static final int BUFFER_FLAG_KEY_FRAME = MediaCodec.BUFFER_FLAG_KEY_FRAME;
    private static final int BUFFER_FLAG_CODEC_CONFIG = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
    private static final int BUFFER_FLAG_END_OF_STREAM = MediaCodec.BUFFER_FLAG_END_OF_STREAM;

    /**
     * Loops until the codec reports INFO_TRY_AGAIN_LATER and returns OK if any buffer arrived
     * during this call, or REPEAT if none did. It returns INIT when a flush is pending or there is
     * no codec. The public overload passes timeout 0, so it never blocks.
     */
    private int getDecodedResult(long timeout) {
        if (flushed) {
            return Decoder.DECODER_INIT;
        }

        // Called only to drop a spent head entry before new output is added.
        decodedIsEmpty();

        if (isValid()) {
            int res;

            boolean decoderHasOutput = false;
            while (true) {
                try {
                    res = decoder.dequeueOutputBuffer(mBufferInfo, timeout);
                } catch (Exception e) {
                    Logger.logError(TAG, "dequeueOutputBuffer exception: " + e);
                    releaseDecoder();
                    // The codec is released before the exception reaches the caller.
                    throw e;
                }
                if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    handleOutputFormat(decoder.getOutputFormat());
                } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // Old output indexes no longer match the new array, so the pending list is
                    // cleared.
                    mOutputBuffers = decoder.getOutputBuffers();
                    decoded.clear();
                } else if (res == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    return decoderHasOutput ? DECODER_OK : DECODER_REPEAT;
                } else {
                    DecodedInfo info = new DecodedInfo(res, mBufferInfo.presentationTimeUs, mBufferInfo.size, mBufferInfo.offset, mBufferInfo.flags);
                    if (isAudio()) {
                        decoded.add(info);
                    } else {
                        // Zero-size and config buffers are appended so decodedIsEmpty can drop
                        // them from the head, while real frames are inserted in time order.
                        if ((mBufferInfo.size == 0) || ((mBufferInfo.flags & BUFFER_FLAG_CODEC_CONFIG) != 0)) {
                            decoded.add(info);
                        } else {
                            addDecoded(info);
                            synchronizer.setVideoSamplesInDecoderBuffer(decoded.size());
                        }
                    }
                    decoderHasOutput = true;
                }
            }
        }
        return Decoder.DECODER_INIT;
    }

    /**
     * Queues an empty buffer flagged end of stream so the codec emits the frames it still holds.
     * Nothing is queued when no input buffer is free, and a failure releases the codec.
     */
    private void setEndOfStream(long timeout) {
        if (flushed) {
            return;
        }
        int inputBufIndex = -1;
        try {
            inputBufIndex = decoder.dequeueInputBuffer(timeout);
        } catch (Exception e) {
            Logger.logWarning(TAG, "Exception of dequeueInputBuffer() in setEndOfStream" + e);
            releaseDecoder();
        }
        if (inputBufIndex != -1) {
            try {
                decoder.queueInputBuffer(inputBufIndex, 0, 0, 0, BUFFER_FLAG_END_OF_STREAM);
            } catch (Exception e) {
                Logger.logWarning(TAG, "Exception of queueInputBuffer() in setEndOfStream" + e);
                releaseDecoder();
            }
        }
    }

    /**
     * Copies from the head output buffer's current position into the whole array, so the caller
     * sizes it, for example from getDecodedSize. The buffer stays owned by this class until
     * resetOutputBuffer.
     */
    ByteBuffer getDecodedData(byte[] data) {
        if (!decodedIsEmpty()) {
            DecodedInfo info = decoded.get(0);
            int index = info.index;

            ByteBuffer ptr = decoder.getOutputBuffer(index);
            ptr.get(data);
            return ptr;
        } else {
            return null;
        }
    }

    protected void resetOutputBuffer(boolean render) {
        releaseOutputBuffer(render);
    }

    /**
     * dispatchFormat runs before the head buffer is handed back. Then the synchronizer and frame
     * metrics are updated, with render true counted as played and false as dropped. outputCounter
     * advances so isAllDecoded can match it against inputCounter.
     */
    private void releaseOutputBuffer(boolean render) {
        if (isValid() && !decodedIsEmpty()) {
            DecodedInfo info = decoded.remove(0);
            int index = info.index;
            dispatchFormat();
            try {
                decoder.releaseOutputBuffer(index, render);
                if (index < mOutputBuffers.length && mOutputBuffers[index] != null)
                    mOutputBuffers[index].clear();
                if (isVideo()) {
                    synchronizer.resetVideoInput();
                    synchronizer.setVideoSamplesInDecoderBuffer(decoded.size());
                    if (render) {
                        HespMetricsCollector.getCollector().increaseVideoFramesPlayed();
                    } else {
                        HespMetricsCollector.getCollector().increaseVideoFramesDropped();
                    }
                } else {
                    synchronizer.resetAudioInput();
                }
                decoderJustCreated = false;
                outputCounter++;
            } catch (Exception e) {
                Logger.logWarning(TAG, "Decoder release output buffer exception");
                releaseDecoder();
            }
        }
    }

    protected boolean isValid() {
        return decoder != null;
    }

    /**
     * cleanBuffers runs first, and an exception from release is only logged. The remembered name,
     * mime type and security are kept, so createDecoder can obtain the same codec again.
     */
    void releaseDecoder() {
        cleanBuffers();
        if (decoder != null) {
            Logger.logInfo(TAG, "Releasing decoder");
            try {
                decoder.release();
            } catch (Exception e) {
                Logger.logWarning(TAG, "Releasing decoder exception");
            }
            decoder = null;
        }
    }

    /**
     * Reports true when there is no codec or a flush is pending. For example, with 3 samples in, 3
     * released and the list empty, it returns true, while 4 in and 3 released queues end of stream
     * and returns false.
     */
    protected boolean isAllDecoded() {
        boolean decodedOutputIsEmpty = true;
        if (decoder != null && !flushed) {
            // If did not output all of decoded frames.
            if (inputCounter > outputCounter) {
                // To flush the un-output frames, this does not flush data and the input count .
                setEndOfStream(0);
                decodedOutputIsEmpty = false;
            } else {
                decodedOutputIsEmpty = decodedIsEmpty();
            }
        }
        return decodedOutputIsEmpty;
    }

    /**
     * MediaCodec.flush returns every buffer to the codec, so the stored output indexes are dropped
     * rather than released. Sync waiting is restarted, and codecs that DecoderSelector marks as
     * needing it are started again. Any failure releases the codec.
     */
    private void performFlush() {
        try {
            decoder.flush();
            lastInputSample = null;
            inputCounter = 0;
            outputCounter = 0;
            mInputBuffers = decoder.getInputBuffers();
            mOutputBuffers = decoder.getOutputBuffers();
            mBufferInfo = new MediaCodec.BufferInfo();
            for (ByteBuffer buffer : mInputBuffers) {
                if (buffer != null) {
                    buffer.clear();
                }
            }
            for (ByteBuffer buffer : mOutputBuffers) {
                if (buffer != null) {
                    buffer.clear();
                }
            }
            flushed = false;
            decoded.clear();
            waitingSynchroFrame = true;
            synchronizerResetInput();
            if (DecoderSelector.isDecoderFlushNeedsRestart(decoder.getName())) {
                decoder.start();
            }
        } catch (Exception e) {
            releaseDecoder();
            Logger.logWarning(TAG, "Decoder flush exception");
        }
    }

    private void synchronizerResetInput() {
        if (isVideo()) {
            synchronizer.resetVideoInput();
            synchronizer.setVideoSamplesInDecoderBuffer(0);
        } else {
            synchronizer.resetAudioInput();
        }
    }

    private void synchronizerSetInput() {
        if (isVideo()) {
            synchronizer.setVideoInput();
        } else {
            synchronizer.setAudioInput();
        }
    }

    /**
     * Only marks the codec. The real flush or rebuild is chosen by checkDecoderCanBeKept on the
     * next decodeSample, and without a codec nothing changes.
     */
    public void flush() {
        if (decoder != null) {
            flushed = true;
        }
    }

    /**
     * Video only. With frames waiting, latency is the new time minus the head frame's time, for
     * example 1200000 − 700000 gives 500000 µs. Otherwise diffTime is added to the running value.
     */
    private void setInternalDecoderLatency(long newTime, long diffTime) {
        if (isVideo()) {
            if (!decoded.isEmpty()) {
                internalDecoderLatency = newTime - decoded.get(0).time;
            } else {
                internalDecoderLatency += diffTime;
            }
        }
    }
}
