/*
 * Drives the cache end to end under Robolectric. Tasks come from the shared instance's cache, the
 * loopback server serves the MP4 built from mp4(), and ServiceRig delivers the started-service
 * intents while polling for each awaited condition. The tests cover a progressive download through
 * to the final notification, removal while loading, a new CacheImpl reloading stored tasks and
 * dropping expired files, a start without the foreground permission, and adaptive sources handed
 * to a registered core cacher. A higher server pace is set wherever a test must act while a task
 * is still loading.
 */
package com.valsafen.android.internal.cache

import android.Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC
import android.app.Notification
import android.app.NotificationManager
import be.telvazo.app.LoopbackServer
import com.tns.Runtime
import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.cache.Cache
import com.valsafen.android.api.cache.CacheStatus
import com.valsafen.android.api.cache.CachingParameters
import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.cache.CachingTaskStatus.DONE
import com.valsafen.android.api.cache.CachingTaskStatus.EVICTED
import com.valsafen.android.api.cache.CachingTaskStatus.IDLE
import com.valsafen.android.api.cache.CachingTaskStatus.LOADING
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.event.cache.task.CachingTaskEventTypes
import com.valsafen.android.api.event.cache.tasklist.CachingTaskListEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.core.cache.SourceCacher
import com.valsafen.android.core.cache.model.CachingTaskEntry
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.core.jsenv.http.HttpClientBridge
import com.valsafen.android.core.player.Callback
import com.valsafen.android.core.sbggen.cache.CoreSourceCacherBridge
import com.valsafen.mediacodec.bridge.MediaControllerFactory
import com.valsafen.mediacodec.bridge.timeranges.TimeRange
import com.valsafen.mediacodec.bridge.timeranges.TimeRanges
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CacheTest {
  private val app = RuntimeEnvironment.getApplication()
  private val server = LoopbackServer()
  private val rig = ServiceRig(app)
  /**
   * A 10-second movie whose media data is 64 KiB; the asserted byte counts and durations follow
   * from it.
   */
  private val movie = mp4(10, 64 * 1024)
  private val url = server.url + "/movie.mp4"

  init {
    server.files["/movie.mp4"] = movie
    // The permission is granted by default, and only the permission test denies it.
    shadowOf(app).grantPermissions(FOREGROUND_SERVICE_DATA_SYNC)
  }

  @After
  fun stop() = server.close()

  /**
   * Tasks are created only once the cache reports INITIALISED, which the rig polls for.
   */
  private fun ready(cache: Cache) = cache.also { rig.await { it.status == CacheStatus.INITIALISED } }

  private fun task(cache: Cache = ready(ValsaFenGlobal.getSharedInstance(app).cache), src: String = url, expires: Date? = null) =
    cache.createTask(SourceDescription(listOf(TypedSource(src, SourceType.MP4))), CachingParameters(expires))

  /**
   * Records state changes from the moment it is called, so it must be attached before start.
   */
  private fun states(task: CachingTask) = mutableListOf<CachingTaskStatus>().also { states ->
    task.addEventListener(CachingTaskEventTypes.CACHING_TASK_STATE_CHANGE) { states.add(it.status) }
  }

  private fun lastNotification(): Notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()

  @Test
  fun aProgressiveTaskIsCachedThroughTheServiceIntoTheFileThePlayerFinds() {
    server.pace = 5
    val task = task()
    val shares = mutableListOf<Double>()
    task.addEventListener(CachingTaskEventTypes.CACHING_TASK_PROGRESS) { shares.add(task.percentageCached) }
    task.start()
    rig.await { task.status == DONE }
    // The cached file must match the served bytes exactly.
    assertArrayEquals(movie, rig.cachedFile(url))
    assertEquals(listOf(movie.size.toLong(), movie.size.toLong()), listOf(task.bytes, task.bytesCached))
    // The duration of 10 s comes from the movie header, and the single cached range ends at it.
    assertEquals(listOf(10.0, 10.0, 10.0), listOf(task.duration, task.secondsCached, task.cached.getEnd(0)))
    assertTrue("$shares", shares.size > 2 && shares == shares.sorted() && shares.first() < 1.0 && shares.last() == 1.0)
    assertEquals("Download finished", lastNotification().extras.getString(Notification.EXTRA_TITLE))
    // The service stops itself once the task has finished.
    assertTrue(shadowOf(rig.service!!.get()).isStoppedBySelf)
  }

  @Test
  fun aTaskRemovedWhileLoadingIsEvictedAndLeavesTheListTheFilesAndTheStorage() {
    server.pace = 20
    val cache = ready(ValsaFenGlobal.getSharedInstance(app).cache)
    val task = task(cache)
    val states = states(task)
    val removed = mutableListOf<CachingTask>()
    cache.tasks.addEventListener(CachingTaskListEventTypes.REMOVE_TASK) { removed.add(it.task) }
    task.start()
    // Waiting for the first stored bytes makes the removal hit a task that is still loading.
    rig.await { task.bytesCached > 0 }
    task.remove()
    rig.await { removed.isNotEmpty() }
    // The task goes straight from LOADING to EVICTED, never reaching DONE.
    assertEquals(listOf(LOADING, EVICTED), states)
    assertEquals(listOf(task), removed)
    assertNull(cache.tasks.getTaskById(task.id))
    assertNull(rig.cachedFile(url))
    var entries: List<*>? = null
    // The storage answers through a callback, so entries stays null until it replies. An empty
    // list shows the stored entry is gone. If onError is called instead, entries remains null and
    // the wait fails after 10 s.
    AppContextHelper.getSingleTon().persistentStorage.cachingTasks.filterById(task.id, object : Callback<ArrayList<CachingTaskEntry>> {
      override fun onSuccess(result: ArrayList<CachingTaskEntry>) { entries = result }
      override fun onError(errorCode: ErrorCode, errorMessage: String?) = Unit
    })
    rig.await { entries != null }
    assertEquals(emptyList<Any>(), entries)
    assertEquals("Download stopped", lastNotification().extras.getString(Notification.EXTRA_TITLE))
    assertTrue(shadowOf(rig.service!!.get()).isStoppedBySelf)
  }

  @Test
  fun aNewCacheReloadsTheStoredTasksAsIdleAndRemovesExpiredFiles() {
    val cache = ready(ValsaFenGlobal.getSharedInstance(app).cache)
    server.files["/old.mp4"] = mp4(1, 2048)
    // An expiry at the epoch is already past; this task is cached fully first so that a file
    // exists to be removed.
    val expired = task(cache, server.url + "/old.mp4", Date(0))
    expired.start()
    rig.await { expired.status == DONE }
    server.pace = 20
    val task = task(cache, expires = Date(4_102_444_800_000))
    task.start()
    rig.await { task.bytesCached > 0 }
    // A second CacheImpl rebuilds tasks from storage. The still-loading task comes back IDLE with
    // its source, parameters and sizes, and with one cached range ending at secondsCached.
    val reloaded = ready(CacheImpl(app)).tasks.getTaskById(task.id)!!
    assertEquals(IDLE, reloaded.status)
    assertEquals(url, reloaded.source.sources[0].src)
    assertEquals(task.parameters, reloaded.parameters)
    assertEquals(listOf(movie.size.toLong(), 10.0, 1), listOf(reloaded.bytes, reloaded.duration, reloaded.cached.length()))
    assertTrue(reloaded.bytesCached > 0 && reloaded.cached.getEnd(0) == reloaded.secondsCached)
    // The reload deletes the expired task's file but keeps the live one.
    assertNull(rig.cachedFile(server.url + "/old.mp4"))
    assertNotNull(rig.cachedFile(url))
    task.remove()
    rig.await { task.status == EVICTED }
  }

  @Test
  fun aStartWithoutTheDataSyncPermissionFailsWithoutStartingTheService() {
    // The permission is revoked only for this test.
    shadowOf(app).denyPermissions(FOREGROUND_SERVICE_DATA_SYNC)
    val task = task()
    val errors = mutableListOf<ErrorCode>()
    task.addEventListener(CachingTaskEventTypes.CACHING_TASK_ERROR) { errors.add(it.error.code) }
    task.start()
    rig.await { errors.isNotEmpty() }
    assertEquals(listOf(ErrorCode.CACHE_SOURCE_ERROR), errors)
    assertEquals(CachingTaskStatus.ERROR, task.status)
    // No service controller was ever built, so no intent reached the rig.
    assertNull(rig.service)
  }

  /** The core's part: its cacher caches all at once when started. */
  internal class CoreCacher {
    var id: String? = null
    var http: HttpClientBridge? = null
    private lateinit var listener: SourceCacher.EventsListener

    /**
     * Keeps only the id and the HTTP client, so the test can check that the cache passed its own
     * task id and a client.
     */
    fun init(id: String, source: SourceDescription, parameters: CachingParameters, http: HttpClientBridge, factory: MediaControllerFactory) {
      this.id = id
      this.http = http
    }

    fun setEventsListener(listener: SourceCacher.EventsListener) {
      this.listener = listener
    }

    /**
     * Reports LOADING, one progress and DONE within the call, which gives the expected list of
     * states.
     */
    fun start() {
      listener.onStateChange(LOADING)
      listener.onProgress()
      listener.onStateChange(DONE)
    }

    fun removeAll() = listener.onStateChange(EVICTED)

    /**
     * The cacher reports fixed figures as doubles; the task exposes bytesCached as 2000L.
     */
    fun getBytes() = 2000.0
    fun getBytesCached() = 2000.0
    fun getDuration() = 20.0
    fun getSecondsCached() = 20.0
    fun getPercentageCached() = 1.0
    fun getCached() = TimeRanges(listOf(TimeRange(0.0, 20.0)))
  }

  @Test
  fun anAdaptiveTaskIsCachedByTheRegisteredCoreCacherAndFailsClearlyWithoutOne() {
    val cache = ready(ValsaFenGlobal.getSharedInstance(app).cache)
    val hls = SourceDescription(listOf(TypedSource(server.url + "/live.m3u8", SourceType.HLS)))
    val count = cache.tasks.length()
    // Without a registered core cacher, creating an HLS task throws IllegalStateException naming
    // the bridge and adds no task to the list.
    val error = assertThrows(IllegalStateException::class.java) { cache.createTask(hls, CachingParameters()) }
    assertTrue(error.message, error.message!!.contains("CoreSourceCacherBridge"))
    assertEquals(count, cache.tasks.length())
    val core = CoreCacher()
    // Each request for the bridge gets this same instance; the finally block unregisters it so
    // later tests start without one.
    Runtime.register(CoreSourceCacherBridge::class.java) { core }
    try {
      val task = cache.createTask(hls, CachingParameters())
      assertEquals(task.id, core.id)
      assertNotNull(core.http)
      val states = states(task)
      task.start()
      rig.await { task.status == DONE }
      assertEquals(listOf(LOADING, DONE), states)
      assertEquals(listOf(2000L, 20.0, 1.0, 20.0), listOf(task.bytesCached, task.secondsCached, task.percentageCached, task.cached.getEnd(0)))
      task.remove()
    } finally {
      Runtime.unregister(CoreSourceCacherBridge::class.java)
    }
  }
}
