/*
 * Wraps one caching job around a source cacher. The cacher is a ProgressiveSourceCacher when the
 * first source is progressive, or a CoreSourceCacherBridge otherwise. This task registers itself
 * as the cacher's events listener, so progress, state, error and offline-license callbacks all
 * flow back into it. Each progress tick or status change is copied into the shared
 * CachingTaskProgress, saved to the persistent caching-task collection and dispatched as an event.
 * Public start and pause go through CacheService with the task id, while startInternal and
 * pauseInternal call the cacher directly. Removal has two phases: a loading task is first paused,
 * and it is torn down once the cacher reports IDLE or an error.
 */
package com.valsafen.android.internal.cache

import android.Manifest
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.os.Build
import com.valsafen.android.api.cache.CachingParameters
import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.cache.CachingTaskError
import com.valsafen.android.api.cache.CachingTaskLicense
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.event.cache.task.CachingTaskEvent
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.timerange.TimeRanges
import com.valsafen.android.core.cache.SourceCacher
import com.valsafen.android.core.cache.model.CachingTaskEntry
import com.valsafen.android.core.cache.model.collection.CachingTaskCollection
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.core.jsenv.http.HttpClientBridge
import com.valsafen.android.core.sbggen.cache.CoreSourceCacherBridge
import com.valsafen.android.internal.collections.SourceTypes
import com.valsafen.android.internal.dispatch.EventDispatcherImpl
import com.valsafen.android.internal.cacheservice.CachingTaskProgress
import com.valsafen.android.internal.cacheservice.ProgressiveSourceCacher
import com.valsafen.android.internal.cacheservice.TaskLicense
import com.valsafen.android.internal.network.InterceptableNetwork
import com.valsafen.android.internal.timerange.TimeRangeList
import com.valsafen.android.internal.cachingevent.CachingTaskErrorEvent
import com.valsafen.android.internal.cachingevent.CachingTaskProgressEventImpl
import com.valsafen.android.internal.cachingevent.CachingTaskStatusEvent
import com.valsafen.mediacodec.bridge.DrmOfflineSessionStorage
import com.valsafen.mediacodec.bridge.MediaControllerFactory
import java.util.Date
import java.util.UUID

class CachingTaskImpl internal constructor(
    override val id: String,
    override val source: SourceDescription,
    override val parameters: CachingParameters,
    val progress: CachingTaskProgress,
    network: InterceptableNetwork,
    httpClientBridge: HttpClientBridge
) : EventDispatcherImpl<CachingTaskEvent<*>>(), CachingTask, SourceCacher.EventsListener {

    override var progressNotificationId: Int? = null
        private set

    override var statusNotificationId: Int? = null
        private set

    /**
     * These getters read from progress, which only onProgress and onStateChange update, so they
     * show the values from the last callback rather than asking the cacher.
     */
    override val bytes: Long
        get() = progress.bytes

    override val bytesCached: Long
        get() = progress.bytesCached

    override val cached: TimeRanges
        get() = progress.cached

    override val duration: Double
        get() = progress.duration

    override val percentageCached: Double
        get() = progress.percentageCached

    override val secondsCached: Double
        get() = progress.secondsCached

    override var error: CachingTaskError? = null
        private set

    override val status: CachingTaskStatus
        get() = progress.status

    /**
     * The same persistent collection receives a fresh CachingTaskEntry on every progress tick and
     * status change, so the stored record follows the latest progress.
     */
    private val cachingTaskCollection: CachingTaskCollection = AppContextHelper.singleTon.persistentStorage.cachingTasks

    /**
     * Only the first entry of source.sources decides which cacher is used.
     */
    private val sourceCacher: SourceCacher = if (SourceTypes.isProgressiveSource(source.sources[0]))
        ProgressiveSourceCacher(network) else CoreSourceCacherBridge()

    private val license: CachingTaskLicense = TaskLicense(this)

    /**
     * Holds the DRM key ids gathered during one offline license creation. It is cleared at its
     * start and finish, on a license error and when DRM data is cleared.
     */
    private val keyIds = mutableListOf<UUID>()

    /**
     * Stays true between onStartOfflineLicenseCreation and onFinishOfflineLicenseCreation, and
     * renew is ignored while it is true.
     */
    private var offlineSessionCreationStarted = false

    /**
     * removing records that removal was requested, and removed lets removeTask run at most once
     * even if both the IDLE path and the error path reach it.
     */
    private var removing = false
    private var removed = false

    var onRemoveListener: RemoveTaskListener? = null

    private var mediaControllerFactory: MediaControllerFactory = MediaControllerFactory()

    /**
     * Both ids must be set, which only happens through initializeNotificationIds, since their
     * setters are private.
     */
    fun notificationIdsInitialized(): Boolean {
        return statusNotificationId != null && progressNotificationId != null
    }

    fun initializeNotificationIds(statusNotificationId: Int, progressNotificationId: Int) {
        this.statusNotificationId = statusNotificationId
        this.progressNotificationId = progressNotificationId
    }

    /**
     * Property initializers run in declaration order before this block, so sourceCacher and
     * mediaControllerFactory already exist here. The listener is registered before any expired
     * files are removed.
     */
    init {
        sourceCacher.init(id, source, parameters, httpClientBridge, mediaControllerFactory)
        sourceCacher.setEventsListener(this)
        removeExpiredFiles()
    }

    override fun onFinishOfflineLicenseCreation() {
        offlineSessionCreationStarted = false
        keyIds.clear()
    }

    /**
     * On success, keys accumulate and the whole list gathered so far is saved again under this
     * task id, and nothing is saved while the list is empty. On error, the key state is reset, the
     * cacher is paused, files are removed unless keepFiles is set, and the error is reported
     * through onError.
     */
    override fun onOfflineLicenseEvent(keys: MutableList<UUID>, error: CachingTaskError?, keepFiles: Boolean) {
        if (error == null) {
            keyIds.addAll(keys)
            DrmOfflineSessionStorage.getInstance()?.let {
                if (keyIds.isNotEmpty()) {
                    it.saveTaskDrmData(this.id, this.keyIds)
                }
            }
        } else {
            keyIds.clear()
            offlineSessionCreationStarted = false

            sourceCacher.pause()

            if (!keepFiles) {
                sourceCacher.removeFiles()
            }

            onError(error)
        }
    }

    override fun onStartOfflineLicenseCreation() {
        offlineSessionCreationStarted = true
        keyIds.clear()
    }

    override fun onProgress() {

        // Every progress field is copied from the cacher, and the byte counts are converted to
        // Long.
        progress.duration = sourceCacher.duration
        progress.bytes = sourceCacher.bytes.toLong()
        progress.bytesCached = sourceCacher.bytesCached.toLong()

        progress.cached = TimeRangeList.fromCoreTimeRanges(sourceCacher.cached)

        progress.secondsCached = sourceCacher.secondsCached
        progress.percentageCached = sourceCacher.percentageCached

        cachingTaskCollection.add(CachingTaskEntry(id, this.id, source, parameters, progress))
        dispatchEvent(CachingTaskProgressEventImpl(Date(), progress))
    }

    override fun onError(error: CachingTaskError) {
        // During a removal, an error finishes the removal instead of putting the task into ERROR.
        if (removing) {
            removeTask()
            return
        }

        this.error = error
        onStateChange(CachingTaskStatus.ERROR)
        dispatchEvent(CachingTaskErrorEvent(Date(), error))
    }

    override fun onStateChange(status: CachingTaskStatus) {
        // Reaching IDLE while removing means the pause started by remove has taken effect, so the
        // removal completes here.
        if (removing && status == CachingTaskStatus.IDLE) {
            removeTask()
            return
        }

        // A repeated status is ignored, so nothing is saved and no event is sent.
        if (progress.status == status) {
            return
        }

        progress.status = status

        cachingTaskCollection.add(CachingTaskEntry(id, this.id, source, parameters, progress))

        // The event is dispatched synchronously, so listeners receive EVICTED before they are all
        // detached below.
        dispatchEventSync(CachingTaskStatusEvent(Date(), status))

        if (status == CachingTaskStatus.EVICTED) {
            removeAllEventListeners()
        }
    }

    override fun license(): CachingTaskLicense {
        return license
    }

    /**
     * Pausing is routed through CacheService by task id, and pauseInternal is the method that
     * actually pauses the cacher.
     */
    override fun pause() {
        val context = AppContextHelper.singleTon.context
        CacheService.pauseCaching(context, id)
    }

    fun pauseInternal() {
        sourceCacher.pause()
    }

    fun renew(configuration: DRMConfiguration?) {
        if (offlineSessionCreationStarted) {
            return
        }
        sourceCacher.renew(configuration)
    }

    /**
     * Calling remove again while a removal is under way does nothing. A LOADING task is only
     * paused here, and removeTask runs later from onStateChange(IDLE) or onError. Any other status
     * removes the task at once.
     */
    override fun remove() {
        if (removing) {
            return
        }

        removing = true

        if (progress.status == CachingTaskStatus.LOADING) {
            pause()
        } else {
            removeTask()
        }
    }

    private fun removeTask() {
        if (removed) return

        removed = true

        // Cached data and DRM data are removed before the listener is told, so onRemoveTask sees a
        // task that has already been cleaned up.
        sourceCacher.removeAll()
        clearDrmSessionData()

        onRemoveListener?.onRemoveTask(this)
    }

    /**
     * If DrmOfflineSessionStorage has no instance, nothing happens, and the in-memory key state is
     * left as it was.
     */
    fun clearDrmSessionData() {
        DrmOfflineSessionStorage.getInstance()?.let {
            offlineSessionCreationStarted = false
            keyIds.clear()
            it.removeTaskDrmData(this.id)
        }
    }

    override fun start() {
        // Reset in case the CachingTask was in `Error` state before.
        this.error = null

        // check if app can get foreground data permission on SDK >= 34
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // If the permission is missing, the error goes through onError, which sets ERROR and
            // dispatches an error event, and the service is never started.
            if (AppContextHelper.singleTon.context.checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC) == PERMISSION_DENIED) {
                onError(CachingTaskError(ErrorCode.CACHE_SOURCE_ERROR, "Missing `${Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC}` permission in the application AndroidManifest.xml"))
                return
            }
        }
        val context = AppContextHelper.singleTon.context
        CacheService.startCaching(context, id)
    }

    fun startInternal() {
        sourceCacher.start()
    }

    private fun removeExpiredFiles() {
        // Check if the expirationDate has already passed, and if so remove the files!
        val now = Date()

        // A null expirationDate never expires. An expired task only loses its files; the task
        // object and its stored entry remain.
        if (parameters.expirationDate?.before(now) == true) {
            sourceCacher.removeFiles()
        }
    }

    /**
     * Called once per task, after removeTask has cleared the cached and DRM data.
     */
    interface RemoveTaskListener {
        fun onRemoveTask(cachingTask: CachingTaskImpl)
    }

}
