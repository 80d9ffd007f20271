/*
 * Decodes video samples onto an output Surface, building on Decoder and refusing to decode,
 * release output buffers or report decoded time while the surface is null or invalid. Replacing
 * the surface releases the codec so that it is rebuilt against the new surface. On a format
 * change, checkDecoderCanBeKept chooses to keep, flush, update, configure or reset the codec,
 * based on capabilities cached in getCapabilities, and counts resets and reinits in the metrics
 * collector. getSampleForAfterSetSurface lets the player replay the last input sample after a
 * surface change, but only when the codec supports setOutputSurface and no sync frame was skipped
 * meanwhile.
 */
package com.valsafen.mediacodec.playerext;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.valsafen.android.api.settings.DecoderType;
import com.valsafen.android.internal.buffer.Sample;
import com.valsafen.android.internal.collections.Logger;
import com.valsafen.android.internal.drm.DefaultDrmController;
import com.valsafen.android.internal.format.FormatUtils;
import com.valsafen.android.internal.codec.CodecData;
import com.valsafen.mediacodec.metrics.HespMetricsCollector;

import java.nio.ByteBuffer;

public class VideoDecoder extends Decoder {

	private static final String TAG = "THEO_VideoDecoder";
	private volatile Surface oldsurface;
	/**
	 * Always true here, so the update-or-configure branch in checkDecoderCanBeKept is taken for
	 * any dashing codec whose dimensions or init data differ.
	 */
	private static boolean UPDATE_ALWAYS_IF_DASHING_TRUE = true;

	private MediaFormat updatedMediaFormat;
	private MediaCodecWrapper.VideoDecoderCapabilities capabilities;
	
	private int dispatchWidth = 0;
	private int dispatchHeight = 0;
	private Surface surface = null;
	private boolean isSetOutputSurface = false;
	/**
	 * Set when a sync sample arrives while the surface is invalid, so the last input sample is not
	 * replayed afterwards.
	 */
	private boolean synchroFramePassedWhileSurfaceInvalid = false;

	/**
	 * For example, a compatible codec with the same dimensions and init data gives KEEP if not
	 * flushed, else FLUSH; a dashing codec with new dimensions gives UPDATE when the new format
	 * has codec-specific data and CONFIGURE otherwise, but stays FLUSH if flushed.
	 */
	@Override
	int checkDecoderCanBeKept(CodecData newFormat) {
		int resetRes;
		if (FormatUtils.isCodecCompatible(currentInitFormat, newFormat)) {
			boolean sameDimensions = FormatUtils.hasSameDimensions(currentInitFormat, newFormat);
			// a decoder that was flushed in the meantime is flushed again instead of being kept
			resetRes = FLUSH_DECODER;
			if (sameDimensions && FormatUtils.hasSameInitData(currentInitFormat, newFormat)) {
				if (!flushed)
					resetRes = KEEP_DECODER;
			} else {
				if (capabilities.dashing) {
					if (sameDimensions
							&& (capabilities.isMaxValues())) {
						if (!flushed)
							resetRes = KEEP_DECODER;
					} else if ((capabilities.isMaxValues())
							|| (UPDATE_ALWAYS_IF_DASHING_TRUE)) {
						// initInfo is refreshed even when flushed, so a later update uses the new
						// codec-specific data.
						ByteBuffer buffer = initInfo = FormatUtils.getCodecSpecificData(newFormat.getMediaFormat());
						if (!flushed) {
							if (buffer != null)
								resetRes = UPDATE_DECODER;
							else
								resetRes = CONFIGURE_DECODER;
						}
					} else {
						resetRes = CONFIGURE_DECODER;
					}
				} else
					resetRes = CONFIGURE_DECODER;
			}
			
		} else {
			resetRes = RESET_DECODER;
		}

		// Metrics are counted before the DRM override below, so a reset forced only by drmReset is
		// not counted as a reset.
		if (resetRes == RESET_DECODER) {
			HespMetricsCollector.getCollector().increaseVideoDecoderResets();
		} else if (resetRes == CONFIGURE_DECODER || resetRes == UPDATE_DECODER) {
			HespMetricsCollector.getCollector().increaseVideoDecoderReinits();
		}
		
		// A pending DRM reset forces a full reset and drops the stored init data, because the
		// existing codec cannot be kept.
		if ((drmReset) && (resetRes != RESET_DECODER)) {
			initInfo = null;
			resetRes = RESET_DECODER;
		}
		
		// The flush marker applies to one format check only.
		flushed = false;
		return resetRes;
	}

	public VideoDecoder(AVSynchronizer synchronizer, DefaultDrmController drmController) {
		super(synchronizer, drmController, TAG);
	}

	@Override
	public synchronized int decodeSample(Sample sample) {
		// End of stream is handled before the surface check so it is reported even without a
		// surface.
		if (sample.isEndOfStream()) {
			Logger.logInfo(TAG, "Stream end video");
			return checkStreamEnd();
		}

		// With no raw format yet the caller must initialise first; otherwise it must wait for a
		// valid surface.
		if (isSurfaceInvalid()) {
			if (currentRawFormat == null) {
				return DECODER_INIT;
			} else {
				if (sample.isSync()) {
					//It must wait until new surface is set
					synchroFramePassedWhileSurfaceInvalid = true;
				}

				return DECODER_SURFACE;
			}
		}

		synchroFramePassedWhileSurfaceInvalid = false;

		return super.decodeSample(sample);
	}

	@Override
	public synchronized void setDecoderSurface(Surface surface) {
		Logger.logInfo(TAG, "Surface changed: " + surface + " Valid: " + ((surface != null) && surface.isValid()));
		// Reference comparison: passing the current surface again leaves the codec untouched.
		if (this.surface != surface) {
			this.oldsurface = this.surface;
			this.surface = surface;
			// The codec is bound to its surface at configure time, so it is dropped and recreated
			// for the new one.
			releaseDecoder();
			decoder = null;
		}
	}

	@Override
	public void decoderConfigure(CodecData currentInitFormat) {
		try {
			MediaFormat format = currentInitFormat.getMediaFormat();
			// The format is widened to the capability maximum width and height, and the widened
			// copy is what the codec is configured with.
			updatedMediaFormat = FormatUtils.withMaxDimensions(format, capabilities.maxwidth, capabilities.maxheight);
			Logger.logInfo(TAG, "Video decoder configure from format: " + this.currentInitFormat + " to format: " + this.updatedMediaFormat);

			// Without a valid surface the codec cannot be configured for video output, so it is
			// released instead.
			if ((this.surface != null) && (this.surface.isValid())) {
				this.oldsurface = this.surface;
				decoder.configure(this.updatedMediaFormat, this.surface, getMediaCrypto(), 0);
				// currentInitFormat changes only after configure succeeds, so a failed configure
				// leaves the previous format recorded.
				this.currentInitFormat = currentInitFormat;
				cleanBuffers();
			} else {
				releaseDecoder();
			}
		} catch (Exception e) {
			releaseDecoder();
			Logger.logInfo(TAG, "Decoder configuration failed " + (currentDrmSession != null ? "with DRM: " : "without DRM: ") + e);
		}
	}

	@Override
	public synchronized long getDecodedTime() {
		// Without a surface nothing is decoded, so the player's current time is reported instead.
		if (isSurfaceInvalid()) {
			return super.getCurrentTime();
		}

		return super.getDecodedTime();
	}

	@Override
	protected boolean isValid() {
		return (super.isValid()) && (!isSurfaceInvalid());
	}

	private boolean isSurfaceInvalid() {
		return (surface == null) || (!surface.isValid());
	}

	/**
	 * Replaying the last sample depends on the codec having a working setOutputSurface, as
	 * detected in getCapabilities.
	 */
	private boolean isSetOutputSurfaceValid() {
		return (decoder != null) && (isSetOutputSurface);
	}

	@Override
	protected DecoderType getType() {
		return DecoderType.VIDEO;
	}

	@Override
	protected void setDrmReady() {
		synchronizer.videoDrmStart();
	}

	@Override
	protected void setDrmWait() {
		synchronizer.videoDrmWait();
	}

	@Override
	protected void getCapabilities(MediaCodec decoder, String mime) {
		// Capabilities and setOutputSurface support are read once per codec and cached in fields.
		this.capabilities = MediaCodecWrapper.getVideoCapabilities(this.decoder, mime);
		this.isSetOutputSurface = DecoderSelector.isSetOutputSurfaceWorks(this.decoder);
		Logger.logInfo(TAG, "Video decoder caps: " + this.capabilities.toString());
	}

	@Override
	public synchronized void resetOutputBuffer(boolean render) {
		if (isSurfaceInvalid()){
			return;
		}

		super.resetOutputBuffer(render);
	}


	@Override
	protected void dispatchFormat() {
		// dispatchFormat advances only when a new size is sent, so a new format with the same size
		// is checked again on later calls.
		if ((dispatchFormat != currentRawFormat) && (currentRawFormat != null)) {
			int width = currentRawFormat.getInteger(MediaFormat.KEY_WIDTH);
			int height = currentRawFormat.getInteger(MediaFormat.KEY_HEIGHT);

			// Only positive, changed dimensions are dispatched: going from 1280x720 to 1920x1080
			// dispatches once, while a repeat of 1920x1080 does not.
			if (((width != dispatchWidth) || (height != dispatchHeight)) && (width > 0) && (height > 0)) {
				dispatchWidth = width;
				dispatchHeight = height;

				dispatchFormat = currentRawFormat;
				synchronizer.dispatchVideoFormat(width, height, synchronizer.getVideoDuration());
			}
		}
	}

	@Override
	synchronized void releaseDecoder() {
		super.releaseDecoder();

		oldsurface = null;
	}

	@Override
	public void destroy() {
		releaseDecoder();
		// Clearing the surface makes isSurfaceInvalid true, so later decode calls return
		// DECODER_INIT or DECODER_SURFACE.
		surface = null;
	}

	@Override
	boolean isAudio() {
		return false;
	}

	@Override
	boolean isVideo() {
		return true;
	}

	public Sample getSampleForAfterSetSurface() {
		if (isSetOutputSurfaceValid() && !synchroFramePassedWhileSurfaceInvalid) {
			//With a working setOutputSurface the last input sample can be reused

			return lastInputSample;
		} else {
			return null;
		}
	}
}
