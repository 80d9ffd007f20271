/*
 * Robolectric tests of the caching service, where each task caches one MP4 that a local loopback
 * server sends. The task helper waits for the shared cache to be initialised before it creates a
 * task. loadingTask also serves the movie slowly and returns only once some bytes are cached, so a
 * test starts from a task that has begun but not finished. The tests cover three cases: resuming
 * by a Range request after a restart with no intent, ending in error with a notification on a 404,
 * and caching anew after files are removed. The server is closed after each test.
 */
package com.valsafen.android.internal.cacheservice

import android.Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC
import android.app.Notification
import android.app.NotificationManager
import be.telvazo.app.LoopbackServer
import com.valsafen.android.R
import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.cache.CacheStatus
import com.valsafen.android.api.cache.CachingParameters
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.core.cache.SourceCacher
import com.valsafen.android.internal.cache.CacheService
import com.valsafen.android.internal.cache.ServiceRig
import com.valsafen.android.internal.cache.mp4
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CachingServiceTest {
  private val app = RuntimeEnvironment.getApplication()
  private val server = LoopbackServer()
  private val rig = ServiceRig(app)

  init {
    // The foreground data-sync permission is granted before any test runs, so the service can
    // start in the foreground.
    shadowOf(app).grantPermissions(FOREGROUND_SERVICE_DATA_SYNC)
  }

  @After
  fun stop() = server.close()

  /**
   * createTask is called only once the cache reports INITIALISED; the source is one MP4 at
   * server.url plus the path, with default parameters.
   */
  private fun task(path: String) = ValsaFenGlobal.getSharedInstance(app).cache.also { cache -> rig.await { cache.status == CacheStatus.INITIALISED } }
    .createTask(SourceDescription(listOf(TypedSource(server.url + path, SourceType.MP4))), CachingParameters())

  /** A task that caches the movie slowly, once its first bytes are in. */
  private fun loadingTask(movie: ByteArray) = task("/movie.mp4").also { task ->
    server.files["/movie.mp4"] = movie
    server.pace = 20
    task.start()
    // Returns once the first bytes are in, while the paced server is still sending the rest.
    rig.await { task.bytesCached > 0 }
  }

  @Test
  fun aRestartWithoutIntentResumesAPartlyCachedTaskFromItsCachedByte() {
    val movie = mp4(10, 64 * 1024)
    val task = loadingTask(movie)
    task.pause()
    // Waiting for IDLE stops bytesCached from growing before it is read.
    rig.await { task.status == CachingTaskStatus.IDLE }
    val cached = task.bytesCached
    // The count the task reports matches the size of the file on disk.
    assertEquals(cached, rig.cachedFile(task.source.sources[0].src)!!.size.toLong())
    assertTrue(cached < movie.size)
    // Android restarts a sticky service without an intent
    Robolectric.buildService(CacheService::class.java).create().get().onStartCommand(null, 0, 1)
    // Reaching DONE shows that the restart alone picked the paused task up again.
    rig.await { task.status == CachingTaskStatus.DONE }
    // The first request, made by loadingTask, asked for the whole file; the resumed one asks from
    // the cached byte on, e.g. "bytes=30000-" after 30000 bytes.
    assertNull(server.take().header("Range"))
    assertEquals("bytes=$cached-", server.take().header("Range"))
    // The full file equals the movie, so the resumed bytes were appended at the right offset.
    assertArrayEquals(movie, rig.cachedFile(task.source.sources[0].src))
  }

  @Test
  fun aFailedRequestEndsTheTaskInErrorWithTheFailedNotification() {
    // Every request gets status 404 with an empty body.
    server.respond = { 404 to "" }
    val task = task("/missing.mp4")
    task.start()
    rig.await { task.status == CachingTaskStatus.ERROR }
    assertEquals(ErrorCode.NETWORK_ERROR, task.error?.code)
    // The last notification posted is the one that is checked.
    val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
    assertEquals("Download failed", notification.extras.getString(Notification.EXTRA_TITLE))
    assertEquals(R.drawable.ic_stat_error, notification.smallIcon.resId)
    // After the failure the service stops itself.
    assertTrue(shadowOf(rig.service!!.get()).isStoppedBySelf)
  }

  @Test
  fun filesRemovedWhileLoadingStopTheDownloadAndAStartCachesTheFileAnew() {
    val movie = mp4(10, 64 * 1024)
    val task = loadingTask(movie)
    // Reflection reads the private sourceCacher field, so renaming that field breaks this test.
    val cacher = task.javaClass.getDeclaredField("sourceCacher").apply { isAccessible = true }.get(task) as SourceCacher
    cacher.removeFiles()
    assertNull(rig.cachedPath(task.source.sources[0].src))
    // After the removal, a new start caches the whole file again rather than resuming.
    cacher.start()
    rig.await { task.status == CachingTaskStatus.DONE }
    assertArrayEquals(movie, rig.cachedFile(task.source.sources[0].src))
  }
}
