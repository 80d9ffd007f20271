package examples

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import be.telvazo.app.LoopbackServer
import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.cache.CacheStatus
import com.valsafen.android.api.cache.CachingParameters
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.event.cache.task.CachingTaskEventTypes
import com.valsafen.android.api.event.cache.tasklist.CachingTaskListEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.internal.cache.ServiceRig
import com.valsafen.android.internal.cache.mp4
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Plays an app's part with the offline cache: a loopback server serves a small MP4 (10 s) slowly, answering Range
 * requests; the app, with the data-sync permission, creates a task for it on ValsaFenGlobal's cache and starts it.
 * Each intent the app sends goes to the cache service as Android delivers it. The list, progress and state events
 * are printed; the task is paused past a third and resumed; at DONE the notifications, what the server got and the
 * path at which the file player finds the URL.
 */
@RunWith(RobolectricTestRunner::class)
class CacheExample {
  @Test
  fun run() {
    val app = RuntimeEnvironment.getApplication()
    // The data-sync foreground service permission is granted before the cache is first used.
    shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC)
    LoopbackServer().use { server ->
      server.files["/movie.mp4"] = mp4(10, 48 * 1024)
      // The server is slowed so the pause below lands partway through the download.
      server.pace = 20
      val url = server.url + "/movie.mp4"
      val rig = ServiceRig(app)
      val cache = ValsaFenGlobal.getSharedInstance(app).cache
      // The cache is used only after it reports INITIALISED.
      rig.await { cache.status == CacheStatus.INITIALISED }
      println("cache ${cache.status}, ${cache.tasks.length()} tasks")
      cache.tasks.addEventListener(CachingTaskListEventTypes.ADD_TASK) { println("list add ${it.task.source.sources[0].src}") }
      val task = cache.createTask(SourceDescription(listOf(TypedSource(url, SourceType.MP4))), CachingParameters())
      task.addEventListener(CachingTaskEventTypes.CACHING_TASK_STATE_CHANGE) { println("state ${it.status}") }
      // Starting at -1 makes the first progress event always print.
      var step = -1
      task.addEventListener(CachingTaskEventTypes.CACHING_TASK_PROGRESS) {
        val percent = (task.percentageCached * 100).toInt()
        // Prints once per 10 % band; for example 0.35 gives 35 %, band 3.
        if (percent / 10 != step) {
          step = percent / 10
          println("progress %d%% %d/%d bytes, %.1f of %.1f s, cached %s".format(percent, task.bytesCached, task.bytes,
            task.secondsCached, task.duration, task.cached.joinToString { "%.1f-%.1f".format(it.start, it.end) }))
        }
      }
      shadowOf(Looper.getMainLooper()).idle()
      println("> start")
      task.start()
      // The pause comes once more than 35 % is cached, then waits for the task to report IDLE.
      rig.await { task.percentageCached > 0.35 }
      printNotifications()
      println("> pause")
      task.pause()
      rig.await { task.status == CachingTaskStatus.IDLE }
      printNotifications()
      println("> start")
      task.start()
      rig.await { task.status == CachingTaskStatus.DONE }
      printNotifications()
      println("service stopped: ${shadowOf(rig.service!!.get()).isStoppedBySelf}")
      // The first two requests the server took, each with its Range header, show the download and
      // its resume.
      repeat(2) { server.take().let { println("server got ${it.method} ${it.path} Range: ${it.header("Range")}") } }
      println("file player path for $url: ${rig.cachedPath(url)}")
    }
  }

  private fun printNotifications() {
    val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
    for (notification in shadowOf(manager).allNotifications) {
      println("notification " + listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT).mapNotNull { notification.extras.getString(it) }.joinToString(" "))
    }
  }
}
