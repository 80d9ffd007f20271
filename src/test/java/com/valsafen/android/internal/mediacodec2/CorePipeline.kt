package com.valsafen.android.internal.mediacodec2

import android.graphics.SurfaceTexture
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.view.Surface
import com.valsafen.android.core.player.util.ByteBufferGCKeeper
import com.valsafen.android.internal.lifecycle.LifeCycleRegistry
import com.valsafen.mediacodec.bridge.MediaBuffer
import com.valsafen.mediacodec.bridge.MediaController
import com.valsafen.mediacodec.bridge.MediaControllerFactory
import com.valsafen.mediacodec.util.SharedCallbackHelper
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Plays the player's core for the native pipeline (in the tests and PipelineExample): the device's decoders
 * (Robolectric's: video passes its input through, audio gives 1024 silent 16-bit frames per AAC frame), a controller
 * from the factory with a surface and a video and an audio buffer, segments of src/test/resources/examples/pipeline
 * handed over in the core's direct buffers, and the finished appends and seeks (id to error, "" when done).
 */
class CorePipeline(vararg mimeTypes: String = arrayOf(VIDEO, AUDIO)) {
  /**
   * Written by the shared listener from the pipeline's threads and read by await, hence a
   * concurrent map.
   */
  val finished = ConcurrentHashMap<Int, String>()
  val controller: MediaController
  val buffers: Array<MediaBuffer>
  /**
   * Buffers follow the order of the mime types passed in, so these indexes hold only for the
   * default order.
   */
  val video get() = buffers[0]
  val audio get() = buffers[1]

  init {
    registerDecoders()
    // A null error is stored as "", so await can tell a finished append from one still missing.
    SharedCallbackHelper.getSharedListenerHelper().setListener { id, error -> finished[id] = error ?: "" }
    controller = MediaControllerFactory(LifeCycleRegistry()).createMediaController()
    controller.resetMetrics()
    controller.setSurface(Surface(SurfaceTexture(0)))
    buffers = controller.initialiseMediaBuffer(arrayOf(*mimeTypes))
  }

  /** Appends the init segment then the media segments, with ids from firstId on; waits until all are done. */
  fun append(buffer: MediaBuffer, init: String?, vararg media: String, firstId: Int = 1) {
    var id = firstId
    // Ids run on from firstId. An init segment and two media segments with firstId 1 take 1, 2 and
    // 3.
    if (init != null) buffer.appendInitializer(segment(init), id++)
    media.forEach { buffer.appendData(segment(it), id++) }
    (firstId until id).forEach { await(it) }
  }

  /** Each buffer's track (video, then audio), then the ends of stream. */
  fun appendAll() {
    append(video, "init-0.mp4", "seg-0-1.m4s", "seg-0-2.m4s", firstId = 1)
    // Audio ids start at 11, so they never meet the video ids 1 to 3.
    if (buffers.size > 1) append(audio, "init-1.mp4", "seg-1-1.m4s", "seg-1-2.m4s", "seg-1-3.m4s", firstId = 11)
    // End of stream is marked only after every append has been awaited.
    buffers.forEach { it.markEndOfStream() }
  }

  /**
   * Polls every 5 ms and gives "not finished" after the timeout, so a test can assert that an
   * operation is still pending.
   */
  fun await(id: Int, millis: Long = 5000): String {
    val end = System.currentTimeMillis() + millis
    while (!finished.containsKey(id) && System.currentTimeMillis() < end) Thread.sleep(5)
    return finished[id] ?: "not finished"
  }

  companion object {
    const val DIR = "src/test/resources/examples/pipeline"
    const val VIDEO = "video/mp4; codecs=\"avc1.42c00a\""
    const val AUDIO = "audio/mp4; codecs=\"mp4a.40.2\""

    fun segment(name: String): java.nio.ByteBuffer {
      val bytes = File(DIR, name).readBytes()
      // flip sets position 0 and the limit to the file size, so the whole segment is readable.
      return ByteBufferGCKeeper.allocate(bytes.size).put(bytes).flip()
    }

    fun registerDecoders() {
      // The AVC decoder copies each input buffer to its output unchanged.
      decoder("c2.example.avc.decoder", MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080)) { input, output ->
        output.put(input)
      }
      // Mono at 48 kHz, so each AAC frame decodes to 1024 frames of 2 bytes.
      decoder("c2.example.aac.decoder", MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 1)) { input, output ->
        input.position(input.limit())
        // 2048 zero bytes = 1024 frames × 1 channel × 2 bytes of silence.
        output.put(ByteArray(2048))
      }
    }

    private fun decoder(name: String, format: MediaFormat, codec: ShadowMediaCodec.CodecConfig.Codec) {
      val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).apply {
        // Only the AVC decoder advertises COLOR_FormatSurface, so only it can render into the
        // surface.
        if (name.contains("avc")) setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface))
      }.build()
      ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(capabilities).build())
      // 64 KiB input and output buffers per codec.
      ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, codec))
    }
  }
}
