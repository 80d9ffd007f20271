/*
 * Keeps the caching tasks in a registry and in a persistent store in step: stored entries are
 * loaded through a callback at construction, createTask adds to both, and a task's removal
 * callback deletes from both. Status stays UNINITIALISED until that first load answers, with
 * success or error, and then one CacheStatusEvent is dispatched synchronously.
 */
package com.valsafen.android.internal.cache

import android.content.Context
import com.valsafen.android.api.cache.Cache
import com.valsafen.android.api.cache.CacheNotificationsBuilder
import com.valsafen.android.api.cache.CacheStatus
import com.valsafen.android.api.cache.CachingParameters
import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.event.cache.CacheStateChangeEvent
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.core.cache.model.CachingTaskEntry
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.core.jsenv.http.HttpClientBridge
import com.valsafen.android.core.player.Callback
import com.valsafen.android.internal.cacheservice.CachingTaskProgress
import com.valsafen.android.internal.cacheservice.CachingTaskRegistry
import com.valsafen.android.internal.cachingevent.CacheStatusEvent
import com.valsafen.android.internal.dispatch.EventDispatcherImpl
import com.valsafen.android.internal.network.InterceptableNetwork
import java.util.Date
import java.util.UUID

/**
 * The cache: on creation it loads the stored tasks (one that was loading comes back idle, to be started again), then
 * is initialised. New tasks are stored and listed; a removed task leaves both.
 */
class CacheImpl(context: Context) : EventDispatcherImpl<CacheStateChangeEvent>(), Cache, CachingTaskImpl.RemoveTaskListener {
    override val tasks = CachingTaskRegistry()

    override var status = CacheStatus.UNINITIALISED
        private set

    override var notificationBuilder: CacheNotificationsBuilder = object : CacheNotificationsBuilder {}

    /**
     * The context is set on the shared helper in the same block, before its persistent storage is
     * read.
     */
    private val storage = AppContextHelper.getSingleTon().run {
        setContext(context)
        persistentStorage.cachingTasks
    }

    init {
        storage.getAll(object : Callback<ArrayList<CachingTaskEntry>> {
            override fun onSuccess(result: ArrayList<CachingTaskEntry>) {
                for (entry in result) {
                    // No download runs for a freshly loaded entry, so a LOADING status is reset to
                    // IDLE; any other status is kept as stored.
                    if (entry.progress.status == CachingTaskStatus.LOADING) {
                        entry.progress.status = CachingTaskStatus.IDLE
                    }
                    tasks.add(newTask(entry.id, entry.sourceDescription, entry.parameters, entry.progress))
                }
                initialised()
            }

            // A failed load still initialises the cache, only with no tasks restored.
            override fun onError(errorCode: ErrorCode, errorMessage: String?) = initialised()
        })
    }

    private fun initialised() {
        status = CacheStatus.INITIALISED
        dispatchEventSync(CacheStatusEvent(Date()))
    }

    override fun createTask(source: SourceDescription, parameters: CachingParameters): CachingTask {
        // Each new task gets a random UUID string as its id, which also keys its stored entry.
        val task = newTask(UUID.randomUUID().toString(), source, parameters, CachingTaskProgress())
        storage.add(CachingTaskEntry(task.id, task.id, source, parameters, task.progress))
        tasks.add(task)
        return task
    }

    /**
     * Every task gets its own InterceptableNetwork, shared with its HttpClientBridge, and reports
     * its removal back here through onRemoveListener.
     */
    private fun newTask(id: String, source: SourceDescription, parameters: CachingParameters, progress: CachingTaskProgress) =
        InterceptableNetwork().let { network ->
            CachingTaskImpl(id, source, parameters, progress, network, HttpClientBridge(network)).also { it.onRemoveListener = this }
        }

    /**
     * Called by the task itself; the stored entry is removed by the same id it was added under.
     */
    override fun onRemoveTask(cachingTask: CachingTaskImpl) {
        tasks.remove(cachingTask)
        storage.removeEntryWithKey(cachingTask.id)
    }
}
