/*
 * Runs the video side of playback on AbstractPlayer with a VideoDecoder, starting the player and
 * then registering as the synchronizer's video listener. For each decoded frame, renderSample asks
 * for a status, from seekFrameStatus while seeking and from the synchronizer otherwise, and then
 * renders, drops, holds, or skips to the next sync frame. A seek ends once the decoded time comes
 * within one second of the seek target, which moves the player to the pause state.
 */
package com.valsafen.mediacodec.playerext;

import android.view.Surface;

import com.valsafen.android.internal.buffer.Sample;
import com.valsafen.android.internal.buffer.TrackBuffer;
import com.valsafen.android.internal.drm.DefaultDrmController;
import com.valsafen.android.internal.util.BufferConfig;
import com.valsafen.android.internal.util.ByteBufferUtils;

public class VideoPlayer extends AbstractPlayer implements PlayerConstants, AVSynchronizer.SynchronizerVideoListener {

	private static final String TAG = "HESP_VideoPlayer";
	private static boolean SHOW_SYNCHRO_FRAME_AFTER_SEEKING = false;
	/**
	 * Milliseconds of tolerance before the seek target at which a seek counts as reached.
	 */
	private static final long CORRECTION_OF_SEEK_FINISHED_TIME = 1000;


	private boolean isSeekActive() {
		return synchronizer.isVideoSeeking();
	}

	private synchronized int seekFrameStatus(long decodedTime, long duration) {
		// With a seek target of 10000, a decoded time of 9200 gives 10200 and finishes the seek
		// (status 0, rendered), while 8500 gives 9500 and returns 2 or 4, both of which drop the
		// frame.
		if (decodedTime + CORRECTION_OF_SEEK_FINISHED_TIME >= synchronizer.getVideoSeekingTime()) {
			//requested decoder position is reached
			seekFinished();

			return 0;
		} else {
			if (hespDecoder.isDecodedSynchro())
				return 2;
			else
				return 4;
		}
	}

	public VideoPlayer(AVSynchronizer synchronizer, DefaultDrmController drmController, TrackBuffer queue) {
		super(new VideoDecoder(synchronizer, drmController), synchronizer, queue, BufferConfig.forVideo(), TAG);
		start();

		synchronizer.setVideoListener(this);
	}


	@Override
	protected boolean isAudio() {
		return false;
	}

	@Override
	protected boolean isVideo() {
		return true;
	}

	@Override
	protected void processStreamEnd() {
		synchronizer.dispatchVideoStreamEnd();
	}

	@Override
	protected synchronized boolean processNoSamples() {
		if (isSeekActive()) {
			// While seeking with no input, the player waits 30 ms per pass; shouldOutput takes
			// this flag's value, so with it false no frame is forced out.
			shouldOutput = SHOW_SYNCHRO_FRAME_AFTER_SEEKING;
			ByteBufferUtils.sleep(30);
			return true;
		} else if (hespDecoder.hasDecoded()) {
			return false;
		} else {
			synchronizer.noVideoSamples();
			return true;
		}
	}

	@Override
	public void flush() {
		super.flush();
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	protected int renderSample() {
		long videoDecodedTime = hespDecoder.getDecodedTime();
		long videoDuration = hespDecoder.getCurrentDuration();
		int frameStatus;

		if (isSeekActive()) {
			frameStatus = seekFrameStatus(videoDecodedTime, videoDuration);
		} else {
			frameStatus = synchronizer.getVideoStatus(videoDecodedTime, videoDuration);
		}

		// A pending forced output renders one buffer whatever the status.
		if (shouldOutput) {
			shouldOutput = false;
			hespDecoder.resetOutputBuffer(true);
			return 0;
		} else {
			switch (frameStatus) {
				// Status 1 returns without releasing the buffer, so the frame is held for a later
				// pass.
				case 1:
					return 1;
				case 0:
					hespDecoder.resetOutputBuffer(true);
					return 0;
				case 3:
					// Status 3 renders this frame and makes the decoder skip ahead to the next
					// sync frame.
					hespDecoder.setSkipToSynchroFrame();
					hespDecoder.resetOutputBuffer(true);
					return 0;
				case 2:
					hespDecoder.resetOutputBuffer(false);
					return 0;
				case 4:
					hespDecoder.resetOutputBuffer(false);
					return 0;
			}
		}

		return 0;
	}

	@Override
	protected void seekFinished() {
		player_state = AV_PAUSE_STATE;
		synchronizer.endVideoSeeking();
	}

	public synchronized void setSurface(Surface surface) {
		// Surface changes are ignored in the stop state.
		if (player_state != AV_STOP_STATE) {
			hespDecoder.setDecoderSurface(surface);
		}
	}

	Sample getSampleForAfterSetSurface() {
		return ((VideoDecoder)hespDecoder).getSampleForAfterSetSurface();
	}

	public boolean hasDecoded() {
		return hespDecoder.hasDecoded();
	}

	@Override
	public void clean() {
		flush();
	}

	@Override
	protected void processDelay() {
		synchronizer.checkVideoDelay();
	}

	@Override
	protected boolean isStateForSeekCommand() {
		// A seek is refused while the synchronizer reports an invalid surface, since nothing could
		// be decoded.
		if ((synchronizer.isSurfaceInvalid())
				|| (!super.isStateForSeekCommand()))
			return false;
		return true;
	}
}
