/*
 * Manages one Widevine MediaDrm that is created when first needed, and the WidevineSession objects
 * opened on it. openSession creates the MediaDrm on first use, registers this controller for its
 * events and sends key status changes to the session with the matching id. It then opens a
 * session, and runs provisioning first when the device is not yet provisioned. Opened sessions
 * join the shared sessions list and remove themselves when closed; dispatchRequestEvent,
 * findOtherSession and findSessionById read that list. closeSessions empties the list and releases
 * the MediaDrm, so a later openSession builds a fresh one.
 */
package com.valsafen.android.internal.drm

import android.media.MediaCryptoException
import android.media.MediaDrm
import android.media.NotProvisionedException
import android.media.ResourceBusyException
import android.os.Build
import com.valsafen.android.api.cache.CachingTaskError
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.core.player.Callback
import com.valsafen.android.internal.collections.Logger
import com.valsafen.android.internal.text.ConcatBuilder
import com.valsafen.android.internal.s2.DrmUtils
import com.valsafen.android.internal.s2.ProvisioningThread
import com.valsafen.android.internal.s2.WidevineSession
import com.valsafen.mediacodec.bridge.DrmController
import com.valsafen.mediacodec.bridge.DrmOfflineSessionStorage
import com.valsafen.mediacodec.bridge.DrmSession
import com.valsafen.mediacodec.drm.widevine.DrmInfo
import com.valsafen.mediacodec.event.DrmOfflineSessionEvent
import com.valsafen.mediacodec.event.DrmRequestEvent
import com.valsafen.mediacodec.event.DrmRequestEventHelper
import com.valsafen.mediacodec.event.EventDispatcher
import com.valsafen.mediacodec.playerext.AVSynchronizer
import java.nio.ByteBuffer
import java.util.UUID

open class DefaultDrmController(
    val synchronizer: AVSynchronizer,
    val eventDispatcher: EventDispatcher,
) : DrmController, MediaDrm.OnEventListener, DrmRequestEventHelper {

    /**
     * Set by openSession the first time it is needed and set back to null by closeSessions; the
     * methods that use mediaDrm!! rely on openSession having succeeded first.
     */
    var mediaDrm: MediaDrm? = null
    /**
     * Kept in the order sessions were opened, so index 0 is the oldest, which dispatchRequestEvent
     * closes once the list grows past MAX_SESSIONS.
     */
    val sessions: MutableList<WidevineSession> = mutableListOf()
    /**
     * Post-incremented for each new WidevineSession, so sessions get 0, 1, 2 and so on;
     * closeSessions does not reset it.
     */
    var sessionCounter: Int = 0
    /**
     * The last non-empty DrmInfo seen by dispatchRequestEvent, used to skip a repeated request for
     * the same key id.
     */
    private var currentDrmInfo: DrmInfo? = null
    /**
     * Once setCreatingOfflineLicense sets this, it stays true. New sessions inherit it, and
     * creation or provisioning failures are then also sent out as DrmOfflineSessionEvent.
     */
    private var creatingOfflineLicense: Boolean = false

    /**
     * Succeeds only if every key id in the PSSH data of initData has a stored key set id that
     * restores into a new session with a usable offline license. Restored sessions are marked
     * released and kept. The first failure closes that session and returns false. Example: with
     * two key ids where only the first has a stored key set id, one session is restored and the
     * call still returns false. An empty key id list returns true without opening any session.
     */
    override fun createDrmOfflineSession(initData: ByteArray): Boolean {
        try {
            (DrmOfflineSessionStorage.getInstance())?.let {
                val keyIds = DrmUtils.extractKeyIds(DrmUtils.extractPsshData(initData))
                for (keyId in keyIds) {
                    val keySetId = it.getOfflineKeySetId(keyId) ?: return false
                    // Because the callback is null, a device that needs provisioning makes
                    // openSession return null here, and the method returns false.
                    openSession("", null)?.run {
                        if (restoreSession(keyIds, keySetId) && isOfflineLicenseUsable(keySetId)) markReleased()
                        else {
                            close()
                            return false
                        }
                    } ?: return false
                }
            } ?: return false
            return true
        } catch (e: Exception) {
            // Any exception, including one from parsing the init data, ends in false and is not
            // passed on.
            Logger.logError(LOG_TAG, "Exception on creating offline session: $e")
            return false
        }
    }

    @Synchronized
    override fun onEvent(mediaDrm: MediaDrm, sessionId: ByteArray?, event: Int, extra: Int, msg: ByteArray?) {
    }

    /**
     * Returns the new session and also hands it to callback, or returns null on any failure. When
     * provisioning is needed it returns null at once; the callback later receives a session opened
     * after provisioning, or an error.
     */
    override fun openSession(sessionType: String, callback: Callback<DrmSession>?): WidevineSession? {
        Logger.logInfo(LOG_TAG, "openSession call. sessionType: $sessionType")
        // The MediaDrm is created only once and reused by later calls until closeSessions sets it
        // to null.
        if (mediaDrm == null) {
            try {
                mediaDrm = MediaDrm(DrmUtils.WIDEVINE_UUID).also {
                    it.setOnEventListener(this)
                    // Key status changes are matched to a session by its id; changes for a session
                    // not in the list are dropped.
                    it.setOnKeyStatusChangeListener({ mediaDrm: MediaDrm, sessionId: ByteArray?,
                                                      keyStatusList: MutableList<MediaDrm.KeyStatus>, hasNewUsableKey: Boolean ->
                        findSessionById(sessionId)?.updateKeyStatus(keyStatusList)
                    }, null)
                }
            } catch (e: Exception) {
                Logger.logError(LOG_TAG, "creating DRM session exception: $e")
                callback?.onError(ErrorCode.CONTENT_PROTECTION_ERROR, "Media Drm request error")
                // Offline-license failures are reported through the event dispatcher as well as
                // through the callback.
                if (creatingOfflineLicense) eventDispatcher.dispatchEvent(
                    DrmOfflineSessionEvent(
                        null,
                        CachingTaskError(ErrorCode.CACHE_CONTENT_PROTECTION_ERROR, "Media Drm creation error: ${e.message}")
                    )
                )
                return null
            }
        }
        try {
            val session: WidevineSession = openSessionInternal()
            callback?.onSuccess(session)
            return session
        } catch (e: NotProvisionedException) {
            requestProvisioning(object : Callback<Void?> {
                override fun onSuccess(result: Void?) {
                    try {
                        // This session is added to sessions by openSessionInternal, but it reaches
                        // the caller only through the callback, because openSession has already
                        // returned null.
                        callback?.onSuccess(openSessionInternal())
                    } catch (e: Exception) {
                        if (creatingOfflineLicense) eventDispatcher.dispatchEvent(
                            DrmOfflineSessionEvent(
                                null,
                                CachingTaskError(ErrorCode.CACHE_CONTENT_PROTECTION_ERROR, "Media Drm provisioning error: ${e.message}")
                            )
                        )
                        callback?.onError(ErrorCode.CONTENT_PROTECTION_ERROR, e.message)
                    }
                }

                override fun onError(errorCode: ErrorCode, errorMessage: String?) {
                    callback?.onError(errorCode, errorMessage)
                }
            })

            return null
        } catch (e: java.lang.Exception) {
            callback?.onError(ErrorCode.CONTENT_PROTECTION_ERROR, e.message)
            return null
        }
    }

    /**
     * Synchronized on the controller, like the lookups, so the counter and the sessions list
     * change together.
     */
    @Synchronized
    @Throws(ResourceBusyException::class, NotProvisionedException::class, MediaCryptoException::class)
    private fun openSessionInternal(): WidevineSession {
        Logger.logInfo(LOG_TAG, "Opening DRM session ")
        // Throws NotProvisionedException when the device lacks provisioning; openSession catches
        // it and starts provisioning.
        val sessionId = mediaDrm!!.openSession()
        Logger.logInfo(LOG_TAG, "Ending Opening DRM session Drm session id = " + sessionId.contentToString())
        return WidevineSession(mediaDrm!!, sessionId, sessionCounter++, synchronizer, eventDispatcher).apply {
            if (creatingOfflineLicense) {
                setCreatingOfflineLicense()
            }
            addEventsListener(object : DrmSession.EventsListener {
                override fun onKeysUpdated() {
                }

                // Each session removes itself from the list when it closes, including the oldest
                // session closed by dispatchRequestEvent.
                override fun onClose() {
                    sessions.remove(this@apply)
                }

                override fun onMessage(destinationUrl: String, message: ByteBuffer?) {
                }
            })
        }.also { sessions.add(it) }
    }

    @Synchronized
    override fun dispatchRequestEvent(drmInfo: DrmInfo) {
        if (drmInfo.isEmpty) {
            return // Events with an empty DrmInfo are ignored
        }
        currentDrmInfo?.let {
            for (session in sessions) {
                if (session.containsKeyId(drmInfo.drmKeyId)) {
                    currentDrmInfo = drmInfo
                    return // Same key id was found, drm already requested
                }
            }
            if (drmInfo.drmKeyId.contentEquals(it.drmKeyId)) {
                currentDrmInfo = drmInfo
                return
            }
        }
        // With MAX_SESSIONS at 20, the oldest session is closed only once 21 or more sessions are
        // open.
        if (sessions.size > MAX_SESSIONS) {
            sessions.get(0).close()
        }
        currentDrmInfo = drmInfo
        eventDispatcher.dispatchEvent(DrmRequestEvent(drmInfo))
    }

    override fun setCreatingOfflineLicense() {
        creatingOfflineLicense = true
    }

    /**
     * Closes and clears every session before releasing the MediaDrm; mediaDrm is set to null even
     * if release throws.
     */
    fun closeSessions() {
        for (session in sessions) {
            session.closeAndClear()
        }
        sessions.clear()

        try {
            mediaDrm?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    it.release()
                } else it.release()
                mediaDrm = null
            }
        } catch (e: Exception) {
            mediaDrm = null
        }
    }


    /**
     * Prefers another session that holds keyId; failing that, any other session with usable keys;
     * returns null when neither exists. The !== check leaves out only that exact instance.
     */
    @Synchronized
    fun findOtherSession(keyId: ByteArray, session: WidevineSession?): WidevineSession? {
        return sessions.firstOrNull { candidate ->
            candidate !== session && candidate.containsKeyId(keyId)
        } ?: sessions.firstOrNull { candidate ->
            candidate !== session && candidate.hasUsableKeys()
        }
    }

    /**
     * Compares the contents of the id arrays, so a separate copy of an id still matches.
     */
    @Synchronized
    fun findSessionById(sessionId: ByteArray?): WidevineSession? {
        return sessions.firstOrNull {
            it.getSessionId().contentEquals(sessionId)
        }
    }

    /**
     * Logs every entry of the key status map that the MediaDrm reports for the session; needs
     * mediaDrm to be set.
     */
    private fun logKeyStatus(drmUuid: UUID, session: WidevineSession) {
        val keyStatusMap = mediaDrm!!.queryKeyStatus(session.getSessionId())
        Logger.logInfo(LOG_TAG, "Key: $drmUuid status: ${(keyStatusMap as Map<*, *>)[drmUuid]}")
        for (key in keyStatusMap.keys) {
            Logger.logInfo(LOG_TAG, ConcatBuilder.of("Key: ", key, " status: ").append(keyStatusMap[key]).toString())
        }
    }

    /**
     * Fetches a provisioning request from the MediaDrm and passes it to a ProvisioningThread. The
     * response is given back to the MediaDrm before callback.onSuccess, so the retried
     * openSessionInternal can succeed. Failures in getting the request, in the thread or in
     * applying the response are all reported as CONTENT_PROTECTION_ERROR.
     */
    private fun requestProvisioning(callback: Callback<Void?>) {
        val provisioningCallback = object : ProvisioningThread.ProvisioningCallback {
            override fun onProvisioned(response: ByteArray) {
                try {
                    mediaDrm!!.provideProvisionResponse(response)
                    callback.onSuccess(null)
                } catch (e: Exception) {
                    Logger.logError(LOG_TAG, "Exception on drm provisioning response providing: $e")
                    callback.onError(ErrorCode.CONTENT_PROTECTION_ERROR, e.message)
                }
            }

            override fun onError(message: String?) {
                callback.onError(ErrorCode.CONTENT_PROTECTION_ERROR, message)
            }
        }
        try {
            val provisionRequest = mediaDrm!!.provisionRequest
            val thread = ProvisioningThread(provisioningCallback, provisionRequest.defaultUrl, provisionRequest.data )
            thread.start()
        } catch (e: java.lang.Exception) {
            Logger.logError(LOG_TAG, "Get drm provisioning exception: $e")
            callback.onError(ErrorCode.CONTENT_PROTECTION_ERROR, e.message)
        }
    }

    /**
     * getOfflineLicenseState exists only from Android Q (API 29), so on older releases the license
     * counts as usable.
     */
    fun isOfflineLicenseUsable(keySetId: ByteArray): Boolean {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || mediaDrm!!.getOfflineLicenseState(keySetId) == MediaDrm.OFFLINE_LICENSE_STATE_USABLE)
    }

    /**
     * Does nothing on releases before Q.
     */
    fun removeOfflineLicense(mediaDrm: MediaDrm, keySetId: ByteArray) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) mediaDrm.removeOfflineLicense(keySetId)
    }

    /**
     * Keeps at most maxOfflineLicenseCount licenses by removing entries from the front of the list
     * the MediaDrm returns. Example: 7 stored ids with a limit of 5 remove the first 2.
     */
    fun removeOldOfflineLicenses(maxOfflineLicenseCount: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // With no MediaDrm open, a temporary one is created for the cleanup; if creating it
            // fails, nothing is removed.
            val cdmSession = mediaDrm ?: try { MediaDrm(DrmUtils.WIDEVINE_UUID) } catch (e: Exception) { return }
            val keySetIds = cdmSession.offlineLicenseKeySetIds
            if (keySetIds.size > maxOfflineLicenseCount) for (drmKeySetId in keySetIds.take(keySetIds.size - maxOfflineLicenseCount)) removeOfflineLicense(cdmSession, drmKeySetId)
            // A MediaDrm created only for this cleanup is released again
            if (mediaDrm == null) cdmSession.release()
        }
    }

    companion object {
        const val LOG_TAG: String = "DefaultDrmController"
        const val MAX_SESSIONS: Int = 20
    }

}
