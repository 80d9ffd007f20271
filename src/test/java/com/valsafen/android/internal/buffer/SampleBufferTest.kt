/*
 * Checks how SampleBuffer tracks contiguous time ranges as samples arrive out of order, how
 * seeking lands inside them, and that removing already-read samples at the front keeps the next
 * read in place.
 */
package com.valsafen.android.internal.buffer

import org.junit.Assert.assertEquals
import org.junit.Test
import java.nio.ByteBuffer

class SampleBufferTest {
  /**
   * Times go from ms to µs, and each sample lasts 40 ms, so samples 40 ms apart touch.
   */
  private fun sample(ms: Long) = ClearSample(ms * 1000, ByteBuffer.allocate(10), 40_000, ms * 1000)

  @Test
  fun samplesAfterTheEndOrBeforeTheStartMakeGapsThatLaterSamplesFill() {
    val buffer = SampleBuffer(SampleBuffer.TrackType.VIDEO)
    listOf(0L, 40, 80, 240, 280).forEach { buffer.addSample(sample(it)) }
    // Samples 0, 40 and 80 make the range 0–120 ms, and samples 240 and 280 make 240–320 ms.
    assertEquals(listOf(0L, 120_000, 240_000, 320_000), buffer.buildTimestamps())
    buffer.addSample(sample(120))
    assertEquals(listOf(0L, 160_000, 240_000, 320_000), buffer.buildTimestamps())
    buffer.addSample(sample(160))
    buffer.addSample(sample(200))
    // Sample 120 extends the first range to 160 ms; samples 160 and 200 then close the gap,
    // leaving one range.
    assertEquals(listOf(0L, 320_000), buffer.buildTimestamps())
    buffer.addSample(sample(-200))
    assertEquals(listOf(-200_000L, -160_000, 0, 320_000), buffer.buildTimestamps())
    assertEquals(-1L, buffer.seekToTime(500_000))
    // A seek past the buffered ranges gives -1, while 130 ms lands in the sample starting at 120
    // ms.
    assertEquals(120_000L, buffer.seekToTime(130_000))
  }

  @Test
  fun removingReadSamplesAtTheFrontKeepsTheNextReadInPlace() {
    val buffer = SampleBuffer(SampleBuffer.TrackType.VIDEO)
    listOf(0L, 40, 80, 120, 160).forEach { buffer.addSample(sample(it)) }
    repeat(3) { buffer.readSample() }
    buffer.removeTimeRange(0, 80_000)
    // After samples 0, 40 and 80 are read and removed, the next read is still 120 ms.
    assertEquals(120_000L, buffer.readSample().decodeTime)
  }
}
