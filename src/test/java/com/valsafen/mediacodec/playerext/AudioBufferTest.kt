/*
 * Checks that AudioBuffer.write passes the Robolectric AudioTrack only the requested slice of a
 * byte array, and counts that slice in frames.
 */
package com.valsafen.mediacodec.playerext

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioTrack

@RunWith(RobolectricTestRunner::class)
class AudioBufferTest {
  @Test
  fun writesTheGivenRegionAndCountsFramesOfTheAudioFormat() {
    val written = mutableListOf<List<Byte>>()
    ShadowAudioTrack.addAudioDataListener { _, data, _ -> written.add(data.toList()) }
    val buffer = AudioBuffer(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT, 4800, AudioTrack.MODE_STREAM)
    // Offset 2 and length 4 select the bytes 3 to 6. In 8-bit mono PCM one frame is one byte, so
    // the 4 bytes count as 4 frames.
    buffer.write(byteArrayOf(1, 2, 3, 4, 5, 6), 2, 4)
    assertEquals(listOf<Byte>(3, 4, 5, 6), written.single())
    assertEquals(4L, buffer.audioFramesIn)
  }
}
