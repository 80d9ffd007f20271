/*
 * Drives caching tasks for an Android Service. Each start command names a task by its "taskId"
 * extra and either starts or pauses it. A null intent instead waits for the cache to initialise
 * and then resumes partly cached tasks. Started tasks share the activeTasks list: the first one
 * puts the service into the foreground with its progress notification, and each task's
 * state-change listener removes it once it leaves LOADING, stopping the service when the list is
 * empty. handleCommand gives a task its notification ids before any start.
 */
package com.valsafen.android.internal.cacheservice

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.cache.Cache
import com.valsafen.android.api.cache.CacheStatus
import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.cache.CacheEventTypes
import com.valsafen.android.api.event.cache.CacheStateChangeEvent
import com.valsafen.android.api.event.cache.task.CachingTaskEventTypes
import com.valsafen.android.api.event.cache.task.CachingTaskProgressEvent
import com.valsafen.android.api.event.cache.task.CachingTaskStateChangeEvent
import com.valsafen.android.internal.cache.CachingTaskImpl
import com.valsafen.android.internal.cache.notifications.CacheNotifier
import com.valsafen.android.internal.cachenotifications.CacheNotifierImpl
import java.util.concurrent.CopyOnWriteArrayList

class CachingService(
    val service: Service,
    context: Context,
    private val cache: Cache = ValsaFenGlobal.getSharedInstance(context).cache,
    private val notifier: CacheNotifier = CacheNotifierImpl(context, cache.notificationBuilder)
) {
    /**
     * Copy-on-write list whose emptiness decides two things: whether a newly started task promotes
     * the service to the foreground, and whether a finishing task stops the service.
     */
    private val activeTasks: MutableList<CachingTask> = CopyOnWriteArrayList()

    fun onStartCommand(intent: Intent?): Int {
        // The system passes a null intent when it restarts a START_STICKY service, so this path
        // resumes tasks instead of handling a command.
        if (intent == null) {
            startWhenCacheReady()
        } else {
            val taskId = intent.getStringExtra("taskId")
            // A missing extra or an unknown id gives null, and the intent is then ignored; a task
            // that is not a CachingTaskImpl makes the cast throw.
            val task = taskId?.let { cache.tasks.getTaskById(it) } as CachingTaskImpl?
            if (task != null) {
                handleCommand(task, intent.getStringExtra("cacheCommand"))
            }
        }
        return Service.START_STICKY
    }

    fun startTask(task: CachingTaskImpl) {
        val taskProgressListener = EventListener<CachingTaskProgressEvent> {
            notifier.onProgress(task)
        }
        val taskStateChangeListener = object : EventListener<CachingTaskStateChangeEvent> {
            override fun handleEvent(event: CachingTaskStateChangeEvent) {
                notifier.onTaskStatusChange(task)

                // Any status other than LOADING ends tracking: both listeners unhook themselves,
                // the task leaves activeTasks and its progress notification is cleared. While the
                // task is still LOADING, only its status notification is cleared.
                if (task.status !== CachingTaskStatus.LOADING) {
                    task.removeEventListener(
                        CachingTaskEventTypes.CACHING_TASK_PROGRESS,
                        taskProgressListener
                    )
                    task.removeEventListener(
                        CachingTaskEventTypes.CACHING_TASK_STATE_CHANGE,
                        this
                    )
                    activeTasks.remove(task)

                    notifier.clearProgressNotification(task)

                    // The last task to finish takes the service out of the foreground, removing
                    // its notification, and then stops it.
                    if (activeTasks.isEmpty()) {
                        service.stopForeground(true)
                        service.stopSelf()
                    }
                } else {
                    notifier.clearStatusNotification(task)
                }
            }
        }

        // Only the first concurrent task promotes the service, and later tasks just refresh their
        // own progress. Without a progress notification id, or if the notifier returns no
        // notification, startForeground is skipped.
        if (activeTasks.isEmpty()) {
            task.progressNotificationId?.let { progressNotificationId ->
                notifier.createProgressNotification(task)?.let { progressNotification ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        service.startForeground(
                            progressNotificationId,
                            progressNotification,
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                        )
                    } else {
                        service.startForeground(
                            progressNotificationId,
                            progressNotification
                        )
                    }
                }
            }
        } else {
            notifier.onProgress(task)
        }

        // The task is added before its listeners are attached and before startInternal, so a state
        // change raised during start already finds it in activeTasks.
        activeTasks.add(task)

        task.addEventListener(
            CachingTaskEventTypes.CACHING_TASK_PROGRESS,
            taskProgressListener
        )
        task.addEventListener(
            CachingTaskEventTypes.CACHING_TASK_STATE_CHANGE,
            taskStateChangeListener
        )

        task.startInternal()
    }

    fun pauseTask(task: CachingTaskImpl) {
        task.pauseInternal()
    }

    fun startWhenCacheReady() {
        // Until the cache is INITIALISED, a one-shot listener waits for that state, resumes tasks
        // and unregisters itself; earlier state changes are ignored.
        if (cache.status !== CacheStatus.INITIALISED) {
            cache.addEventListener(
                CacheEventTypes.CACHE_STATE_CHANGE,
                object : EventListener<CacheStateChangeEvent> {
                    override fun handleEvent(event: CacheStateChangeEvent) {
                        if (cache.status === CacheStatus.INITIALISED) {
                            resumeStartableTasks()
                            cache.removeEventListener(
                                CacheEventTypes.CACHE_STATE_CHANGE,
                                this
                            )
                        }
                    }
                })
        } else {
            resumeStartableTasks()
        }
    }

    fun handleCommand(task: CachingTaskImpl, command: String?) {
        // Ids are generated only once per task, so repeated commands reuse the same progress and
        // status notifications.
        if (!task.notificationIdsInitialized()) {
            task.initializeNotificationIds(
                notifier.generateNotificationId(),
                notifier.generateNotificationId()
            )
        }

        if (command == "start") {
            // Only IDLE or ERROR tasks start, so a start command for a task that is already
            // LOADING is dropped.
            if (isStartable(task.status)) {
                startTask(task)
            }
        } else if (command == "pause") {
            pauseTask(task)
        }
    }

    fun isStartable(status: CachingTaskStatus): Boolean =
        status === CachingTaskStatus.IDLE || status === CachingTaskStatus.ERROR

    /**
     * Only startable tasks with some cached data resume, so a task at 0 percent stays idle. These
     * go through the public start() rather than startTask.
     */
    fun resumeStartableTasks() {
        cache.tasks
            .filter { isStartable(it.status) && it.percentageCached > 0 }
            .forEach { it.start() }
    }
}
