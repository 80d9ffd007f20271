/*
 * Reads a progressive file through ProgressiveMediaDataSource, which fetches it from a
 * LoopbackServer over an InterceptableNetwork. The tests check which Range headers are sent, and
 * that bytes land at the right offset whether the server answers with a partial 206 or with the
 * whole media and 200. The listener records only errors, which one test expects to stay empty. The
 * source and the server are closed after each test.
 */
package com.valsafen.android.internal.player.progressive

import android.net.Uri
import be.telvazo.app.LoopbackServer
import com.valsafen.android.internal.network.InterceptableNetwork
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProgressiveMediaDataSourceTest {
  private val server = LoopbackServer()
  private val media = "0123456789abcdefghij"
  private val errors = mutableListOf<Exception>()
  private val source = ProgressiveMediaDataSource(
    RuntimeEnvironment.getApplication(), InterceptableNetwork(), Uri.parse(server.url + "/a.mp3"), null,
    object : ProgressiveMediaDataSource.OnReadyListener {
      override fun onHasFutureData() {}
      override fun onHasEnoughData() {}
      override fun onBufferingStart() {}
      override fun onBufferingEnd() {}
      override fun onError(e: Exception) {
        errors.add(e)
      }
    })

  @After
  fun stop() {
    source.close()
    server.close()
  }

  /**
   * Returns "end" when readAt gives a negative count; otherwise returns the bytes actually read,
   * which may be fewer than size.
   */
  private fun read(position: Long, size: Int): String {
    val buffer = ByteArray(size)
    val read = source.readAt(position, buffer, 0, size)
    return if (read < 0) "end" else String(buffer, 0, read)
  }

  @Test
  fun rangesAnsweredInPartOrWholeLandAtTheirOffset() {
    val ranges = mutableListOf<String?>()
    server.respond = { request ->
      ranges.add(request.header("Range"))
      if (ranges.size == 1) 206 to media.substring(5, 10) else 200 to media
    }
    // Only the first answer carries Content-Range "bytes 5-9/20". Its total of 20 is what
    // source.size reports afterwards.
    server.headers = { if (ranges.size == 1) mapOf("Content-Range" to "bytes 5-9/20") else emptyMap() }
    assertEquals("56789", read(5, 5))
    assertEquals(20, source.size)
    // the server answers the next range with the whole media: it is written from the start
    assertEquals("cdef", read(12, 4))
    assertEquals(listOf("bytes=5-", "bytes=12-"), ranges)
    assertEquals("01234", read(0, 5))
    // Position 20 equals the size of 20, so readAt returns a negative count.
    assertEquals("end", read(20, 4))
    assertEquals(emptyList<Exception>(), errors)
  }

  @Test
  fun mediaOfUnknownLengthIsReadOnceFetched() {
    // The response is sent chunked, so its length is unknown and size stays -1 until the media has
    // been fetched.
    server.chunked = 500
    server.respond = { 200 to media }
    assertEquals(-1, source.size)
    assertEquals("0123", read(0, 4))
    assertEquals("ghij", read(16, 4))
  }
}
