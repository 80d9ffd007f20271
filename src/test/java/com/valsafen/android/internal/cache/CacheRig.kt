package com.valsafen.android.internal.cache

import android.app.Application
import android.os.Looper
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.core.player.Callback
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.io.File
import java.nio.ByteBuffer
import kotlin.random.Random

/** An MP4 of [seconds] s: ftyp, moov with its movie header (mvhd), and an mdat of [size] bytes. */
fun mp4(seconds: Int, size: Int): ByteArray {
  // Each box is a 4-byte big-endian size that counts its 8-byte header, then the 4-character type,
  // then the body.
  fun box(type: String, body: ByteArray) = ByteBuffer.allocate(8 + body.size).putInt(8 + body.size).put(type.toByteArray()).put(body).array()
  // Timescale 1000 at offset 12 and duration at offset 16 are in that scale, so 10 s is written as
  // 10_000.
  val mvhd = ByteBuffer.allocate(100).putInt(12, 1000).putInt(16, seconds * 1000).array()
  // Seeding with the length keeps a movie's bytes the same on every run.
  return box("ftyp", "isom\u0000\u0000\u0002\u0000isom".toByteArray()) + box("moov", box("mvhd", mvhd)) + box("mdat", Random(seconds).nextBytes(size))
}

/** Plays Android's part for the cache service: each intent the app sent goes to the running service, else a new one. */
class ServiceRig(private val app: Application) {
  /**
   * Null until the first intent is delivered.
   */
  var service: ServiceController<CacheService>? = null

  fun deliver() {
    while (true) {
      val intent = shadowOf(app).nextStartedService ?: return
      // With no service, or one that stopped itself, a fresh service is built from the intent, as
      // Android would start it; `!= false` treats null as stopped.
      if (service?.let { shadowOf(it.get()).isStoppedBySelf } != false) {
        service?.destroy()
        service = Robolectric.buildService(CacheService::class.java, intent).create()
      }
      service!!.withIntent(intent).startCommand(0, 1)
    }
  }

  /** Delivers the intents and runs the main looper until [condition] holds; fails after 10 s. */
  fun await(condition: () -> Boolean) {
    // 500 rounds with a 20 ms sleep give the 10 s limit, not counting the work in each round.
    repeat(500) {
      deliver()
      // Service and cache callbacks are posted on the main looper, so nothing moves until it runs.
      shadowOf(Looper.getMainLooper()).idle()
      if (condition()) return
      Thread.sleep(20)
    }
    fail("not reached in 10 s")
  }

  /**
   * The path of [url]'s cached file as the file player finds it, once the appends and removals before are done (a
   * removal deletes in a task it queues then: the second lookup comes after it); null: none.
   */
  fun cachedPath(url: String): String? {
    var path: String? = null
    repeat(2) {
      var answered = false
      AppContextHelper.getSingleTon().persistentStorage.progressives.getPathWithKey(url, object : Callback<String> {
        override fun onSuccess(result: String?) {
          path = result
          answered = true
        }

        // An error fails at once instead of waiting out the 10 s.
        override fun onError(errorCode: ErrorCode, errorMessage: String?) = fail(errorMessage)
      })
      await { answered }
    }
    return path
  }

  /**
   * Null when no file is cached for the url.
   */
  fun cachedFile(url: String) = cachedPath(url)?.let { File(it).readBytes() }
}
