/*
 * CorePipeline's controller is run here on Robolectric's decoders and audio track. The tests cover
 * playback to the end, a rate clamp, the append window, abort, a bad init segment and seeks. Each
 * test builds its own pipeline and destroys its controller at the end. Buffered ranges are
 * compared as text made by ranges().
 */
package com.valsafen.android.internal.mediacodec2

import android.media.AudioFormat
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.internal.codec.CodecData
import com.valsafen.android.internal.codec.MediaFormatFactory
import com.valsafen.android.internal.s2.DrmUtils
import com.valsafen.mediacodec.bridge.MediaBuffer
import com.valsafen.mediacodec.event.ErrorEvent
import com.valsafen.mediacodec.event.MediaControllerEventTypes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mp4parser.IsoFile
import org.mp4parser.boxes.iso14496.part12.TrackBox
import org.mp4parser.tools.ByteBufferByteChannel
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioTrack
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class MediaControllerImplTest {
  /**
   * Each buffered range is written as start-end with two decimals, for example "0.00-2.00".
   */
  private fun ranges(buffer: MediaBuffer) = buffer.buffered.let { r -> (0 until r.length).map { "%.2f-%.2f".format(r.getStart(it), r.getEnd(it)) } }

  @Test
  fun theCoresControllerPlaysAppendedSegmentsToTheirEnd() {
    val pcm = AtomicInteger()
    // Counts the PCM bytes written to any AudioTrack.
    ShadowAudioTrack.addAudioDataListener { _, data, _ -> pcm.addAndGet(data.size) }
    val core = CorePipeline()
    val ended = AtomicInteger()
    core.controller.addEventListener(MediaControllerEventTypes.ENDED) { ended.incrementAndGet() }
    core.appendAll()
    assertEquals(listOf("0.00-2.00"), ranges(core.video))
    // The three audio segments reach 2.02, a little past the video's 2.00.
    assertEquals(listOf("0.00-2.02"), ranges(core.audio))
    core.controller.play()
    Thread.sleep(1000)
    val halfway = core.controller.currentTime
    // One real second of playback should move the clock to about 1.0. The range allows for thread
    // timing.
    assertTrue("clock at $halfway", halfway in 0.7..1.3)
    assertEquals(4, core.controller.readyState)
    val end = System.currentTimeMillis() + 3000
    while (ended.get() == 0 && System.currentTimeMillis() < end) Thread.sleep(20)
    assertEquals(1, ended.get())
    assertTrue(core.controller.currentTime > 1.8 && core.controller.isVideoEndOfStream && core.controller.isAudioEndOfStream)
    assertTrue(core.controller.metrics.videoFramesPlayed > 40)
    // One second of mono 16-bit audio at 48 kHz is 96,000 bytes, so more than a second of audio
    // reached the track.
    assertTrue("pcm $pcm", pcm.get() > 48000 * 2)
    assertEquals(64, core.controller.width)
    // Removing 0 to 1 s leaves only the second half of the video buffered.
    core.video.remove(0.0, 1.0)
    assertEquals(listOf("1.00-2.00"), ranges(core.video))
    core.controller.destroy()
  }

  @Test
  fun aRateSetBeforeTheAudioBufferIsClampedForTheAudioTrackToo() {
    var speed = 0f
    ShadowAudioTrack.addAudioDataListener { track, _, _ -> speed = track.playbackParams.speed }
    // The pipeline starts with no buffers, so the rate of 4.0 is set before the audio buffer
    // exists. The track later plays at speed 2, the clamped value.
    val core = CorePipeline(*emptyArray())
    core.controller.playbackRate = 4.0
    core.append(core.controller.initialiseMediaBuffer(arrayOf(CorePipeline.AUDIO))[0], "init-1.mp4", "seg-1-1.m4s")
    core.controller.play()
    val end = System.currentTimeMillis() + 3000
    while (speed == 0f && System.currentTimeMillis() < end) Thread.sleep(20)
    assertEquals(2f, speed)
    core.controller.destroy()
  }

  @Test
  fun appendWindowAbortAndBadInitSegments() {
    val core = CorePipeline()
    val errors = mutableListOf<ErrorEvent>()
    core.controller.addEventListener(MediaControllerEventTypes.ERROR) { errors.add(it) }
    // With the window ending at 0.99, the buffered range still ends at 1.00, and nothing of the
    // second segment is kept.
    core.video.setAppendWindow(0.0, 0.99)
    core.append(core.video, "init-0.mp4", "seg-0-1.m4s", "seg-0-2.m4s")
    assertEquals(listOf("0.00-1.00"), ranges(core.video))

    // an abort drops the appends not parsed yet; the next media segment is read with the kept init segment
    val bufferThread = (core.video as MediaBufferImpl).bufferThread
    // Holding the buffer thread's lock keeps append 30 unparsed. The abort on another thread then
    // finishes id 30 with no error and adds no data. Unlocking lets the abort thread end, so that
    // it can be joined.
    bufferThread.lock()
    core.video.appendData(CorePipeline.segment("seg-0-2.m4s"), 30)
    val abort = Thread { core.video.abort() }.apply { start() }
    assertEquals("", core.await(30))
    bufferThread.unlock()
    abort.join(2000)
    assertEquals(listOf("0.00-1.00"), ranges(core.video))
    // With the window reopened, a media segment appended without an init segment is read with the
    // kept one and fills the range to 2.00.
    core.video.setAppendWindow(0.0, Double.POSITIVE_INFINITY)
    core.append(core.video, null, "seg-0-2.m4s", firstId = 31)
    assertEquals(listOf("0.00-2.00"), ranges(core.video))

    // an init segment of two tracks
    val init = IsoFile(ByteBufferByteChannel(File(CorePipeline.DIR, "init-0.mp4").readBytes()))
    val audio = IsoFile(ByteBufferByteChannel(File(CorePipeline.DIR, "init-1.mp4").readBytes()))
    // The audio track is renumbered 2 and added to the video init segment, giving one init segment
    // with two tracks. It is then serialised box by box.
    init.movieBox.addBox(audio.movieBox.getBoxes(TrackBox::class.java)[0].apply { trackHeaderBox.trackId = 2 })
    val bytes = init.boxes.fold(ByteArray(0)) { all, box -> all + DrmUtils.boxBytes(box) }
    core.audio.appendInitializer(ByteBuffer.wrap(bytes), 40)
    // Such a segment fails to parse. It raises one MEDIA_LOAD_ERROR event and leaves the audio
    // buffer empty.
    assertEquals("Parsing segment ERROR", core.await(40))
    assertEquals(listOf(ErrorCode.MEDIA_LOAD_ERROR), errors.map { it.code })
    assertTrue(ranges(core.audio).isEmpty())
    core.controller.destroy()
  }

  @Test
  fun seeksLandOnSyncFramesWaitForDataOrAreCancelled() {
    val core = CorePipeline(CorePipeline.VIDEO)
    core.appendAll()
    // A seek to 1.5 lands at 1.0, the sync frame before it.
    core.controller.seek(1.5, 50)
    assertEquals("", core.await(50))
    assertEquals(1.0, core.controller.currentTime, 0.001)

    // 5.0 lies beyond the buffered 0 to 2 s, so the seek stays pending. Once seg-0-2 is appended
    // with the 4.0 argument, it finishes at 5.0 and seeking ends.
    core.controller.seek(5.0, 51)
    assertEquals("not finished", core.await(51, 300))
    assertTrue(core.controller.isSeeking)
    core.video.appendData(CorePipeline.segment("seg-0-2.m4s"), 4.0, 52)
    assertEquals("", core.await(51))
    assertEquals(5.0, core.controller.currentTime, 0.001)
    assertFalse(core.controller.isSeeking)

    core.controller.seek(8.0, 53)
    // Removing all buffered data while a seek waits ends that seek with "Cancel seek".
    core.video.remove(0.0, 10.0)
    assertEquals("Cancel seek", core.await(53))
    core.controller.destroy()
  }

  @Test
  fun surroundAudioPlaysOnAllItsChannels() {
    // Six channels map to the 5.1 output channel mask.
    assertEquals(AudioFormat.CHANNEL_OUT_5POINT1, MediaFormatFactory.getAudioChannelMask(6))
  }
}
