package examples

import com.valsafen.android.internal.mediacodec2.CorePipeline
import com.valsafen.mediacodec.bridge.timeranges.TimeRanges
import com.valsafen.mediacodec.event.MediaControllerEventTypes
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Plays the player's core on the native media pipeline: a media controller from the factory, a surface, a video and
 * an audio buffer, the append window, init and media segments of src/test/resources/examples/pipeline (2 s of
 * 64x36 H.264 and of mono AAC), the ends of stream and play. Every 100 ms it prints the A/V clock, the ready state,
 * the buffered ranges and the frames played and dropped; then it seeks back to 0.5 s and plays to the end. The
 * decoders are Robolectric's, registered by CorePipeline.
 */
@RunWith(RobolectricTestRunner::class)
class PipelineExample {
  @Test
  fun run() {
    val core = CorePipeline()
    val controller = core.controller
    for (type in listOf(MediaControllerEventTypes.VIDEOFORMAT, MediaControllerEventTypes.AUDIOFORMAT,
        MediaControllerEventTypes.MARKENDVIDEO, MediaControllerEventTypes.MARKENDAUDIO, MediaControllerEventTypes.ENDED)) {
      controller.addEventListener(type) { println("event $type t=${"%.2f".format(controller.currentTime)}") }
    }
    controller.addEventListener(MediaControllerEventTypes.ERROR) { println("event error ${it.code}: ${it.message}") }
    controller.duration = 2.0 // the core's, from the manifest
    // A window of 0 to infinity keeps every frame of the 2 s segments. It is set on both buffers
    // before appendAll.
    core.video.setAppendWindow(0.0, Double.POSITIVE_INFINITY)
    core.audio.setAppendWindow(0.0, Double.POSITIVE_INFINITY)
    core.appendAll()
    println("appended: video ${ranges(core.video.buffered)}, audio ${ranges(core.audio.buffered)}, duration ${controller.duration}")
    controller.play()
    // 12 reports of 100 ms: about 1.2 s of playback before the seek.
    report(core, 12)
    controller.seek(0.5, 100)
    // An empty result from await(100) means the seek completed.
    println("seek 0.5: ${core.await(100).ifEmpty { "done" }} t=${"%.2f".format(controller.currentTime)}")
    // 18 reports cover 1.8 s, more than the 1.5 s left after the seek to 0.5, so the end is
    // reached.
    report(core, 18)
    controller.destroy()
  }

  private fun report(core: CorePipeline, times: Int) = repeat(times) {
    // This is a wall-clock sleep; no looper is advanced in this test.
    Thread.sleep(100)
    val metrics = core.controller.metrics
    println("t=${"%.2f".format(core.controller.currentTime)} readyState=${core.controller.readyState} " +
      "video=${ranges(core.video.buffered)} audio=${ranges(core.audio.buffered)} " +
      "frames played=${metrics.videoFramesPlayed} dropped=${metrics.videoFramesDropped}")
  }

  private fun ranges(ranges: TimeRanges) =
    (0 until ranges.length).joinToString(",", "[", "]") { "%.2f-%.2f".format(ranges.getStart(it), ranges.getEnd(it)) }
}
