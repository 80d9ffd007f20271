/*
 * Wraps one MediaDrm session for Widevine content behind the DrmSession interface. generateRequest
 * parses the PSSH init data, records its key IDs and sends the license request bytes to listeners
 * as a "license-request" message. update then passes the license response to MediaDrm, marks the
 * keys ready and starts the AV synchronizer. After setCreatingOfflineLicense, the session asks for
 * offline keys, saves the returned key set to DrmOfflineSessionStorage and reports results as
 * DrmOfflineSessionEvent. keysReady, keyIds and keyStatusMap are the shared state read by renewal,
 * status updates and key-ID lookups.
 */
package com.valsafen.android.internal.s2

import android.media.MediaCrypto
import android.media.MediaDrm
import com.valsafen.android.api.cache.CachingTaskError
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.internal.util.Result
import org.mp4parser.boxes.iso23001.part7.ProtectionSystemSpecificHeaderBox
import org.mp4parser.tools.UUIDConverter
import com.valsafen.mediacodec.bridge.DrmOfflineSessionStorage
import com.valsafen.mediacodec.bridge.DrmSession
import com.valsafen.mediacodec.event.DrmOfflineSessionEvent
import com.valsafen.mediacodec.event.EventDispatcher
import com.valsafen.mediacodec.playerext.AVSynchronizer
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.HashMap
import java.util.UUID

class WidevineSession(
    private val mediaDrm: MediaDrm,
    private var sessionId: ByteArray,
    private val sessionNumber: Int,
    private val synchronizer: AVSynchronizer,
    private val eventDispatcher: EventDispatcher
) : DrmSession {
    /**
     * Built from the first sessionId, then released and rebuilt by renewSession, so a reference
     * held from before a renewal points at a released object.
     */
    private var mediaCrypto: MediaCrypto = MediaCrypto(DrmUtils.WIDEVINE_UUID, sessionId)
    private val keyIds: MutableList<UUID> = ArrayList()
    private val listeners: MutableList<DrmSession.EventsListener> = ArrayList()
    /**
     * Maps key ID text to a status string. After renewSession it holds only one entry, whose key
     * is empty and whose value is "expired" or "internal-error".
     */
    private val keyStatusMap: MutableMap<String, String> = HashMap()
    private var keysReady = false
    /**
     * Set only through setCreatingOfflineLicense, before generateRequest. It selects the offline
     * key type and turns on storage and error events.
     */
    private var offlineMode = false
    private var released = false
    override fun addEventsListener(listener: DrmSession.EventsListener) {
        listeners.add(listener)
    }

    override fun generateRequest(initDataType: Int, data: ByteArray): Result<Unit> {
        // Cleared before parsing, so old statuses are gone even when the new request fails.
        keyStatusMap.clear()
        return try {
            val pssh: ProtectionSystemSpecificHeaderBox = DrmUtils.parsePssh(data)
            // Cleared only after parsePssh returns, so if parsing throws, the previous key IDs
            // stay.
            keyIds.clear()
            val keyIds = DrmUtils.getKeyIds(pssh)
            this.keyIds.addAll(keyIds)
            val request = mediaDrm.getKeyRequest(
                sessionId, data, null,
                if (offlineMode) MediaDrm.KEY_TYPE_OFFLINE else MediaDrm.KEY_TYPE_STREAMING,
                null
            )
            val message = request.data
            for (listener in listeners) {
                listener.onMessage("license-request", ByteBuffer.wrap(message))
            }
            return Result.success(Unit)
        } catch (e: Exception) {
            // Failure events go out only in offline mode, so streaming callers see only the
            // returned failure.
            if (offlineMode) {
                eventDispatcher.dispatchEvent(DrmOfflineSessionEvent(
                    null, CachingTaskError(ErrorCode.CACHE_CONTENT_PROTECTION_ERROR,
                        "Get drm request exception: " + e.message)))
            }
            return Result.failure(e)
        }
    }

    override fun queryKeyStatus(): Map<String, String> {
        // Returns a copy, so callers cannot change the session's map.
        return HashMap(keyStatusMap)
    }

    override fun removeEventsListener(listener: DrmSession.EventsListener) {
        listeners.remove(listener)
    }

    @Synchronized
    override fun update(keys: ByteArray): Result<Unit> {
        return try {
            val keySetId = mediaDrm.provideKeyResponse(sessionId, keys)
            mediaDrm.queryKeyStatus(sessionId)
            keysReady = true
            synchronizer.drmStart()
            if (offlineMode) {
                // A null or empty key set ID skips saving and sends no event at all.
                if (keySetId != null && keySetId.isNotEmpty()) {
                    val storage = DrmOfflineSessionStorage.getInstance()
                    if (storage != null) {
                        storage.saveSessions(keyIds, keySetId, mediaDrm)
                        eventDispatcher.dispatchEvent(DrmOfflineSessionEvent(keyIds, null))
                    } else {
                        eventDispatcher.dispatchEvent(DrmOfflineSessionEvent(
                            null, CachingTaskError(ErrorCode.CACHE_CONTENT_PROTECTION_ERROR,
                                "No license storage")))
                    }
                }
            }
            return Result.success(Unit)
        } catch (e: Exception) {
            if (offlineMode) {
                eventDispatcher.dispatchEvent(DrmOfflineSessionEvent(
                    null, CachingTaskError(ErrorCode.CACHE_CONTENT_PROTECTION_ERROR,
                        "Exception on drm key response providing: " + e.message)))
            }
            return Result.failure(e)
        }
    }

    override fun getId(): Int {
        return sessionNumber
    }

    fun getKeysReady(): Boolean {
        return keysReady
    }

    fun getReleased(): Boolean {
        return released
    }

    fun getSessionId(): ByteArray {
        return sessionId
    }

    fun getMediaCrypto(): MediaCrypto {
        return mediaCrypto
    }

    @Synchronized
    fun hasUsableKeys(): Boolean {
        return keysReady && keyIds.isEmpty()
    }

    override fun remove(): Result<Unit> {
        keysReady = false
        keyIds.clear()
        mediaDrm.removeKeys(sessionId)
        return Result.success(Unit)
    }

    /**
     * Leaves keysReady and keyIds as they are. Listeners get onClose before the list is cleared.
     */
    override fun close(): Result<Unit> {
        mediaDrm.closeSession(sessionId)
        mediaCrypto.release()
        for (listener in listeners) {
            listener.onClose()
        }
        listeners.clear()
        return Result.success(Unit)
    }

    /**
     * Listeners are cleared first, so close() sends no onClose callbacks.
     */
    fun closeAndClear(): Result<Unit> {
        listeners.clear()
        close()
        return Result.success(Unit)
    }

    fun renewIfExpired() {
        if (renewSession()) {
            notifyKeysUpdated()
        }
    }

    @Synchronized
    fun renewSession(): Boolean {
        // Renewal runs once for each ready state, because keysReady is reset first and a second
        // call before new keys arrive returns false. The method returns true even if reopening
        // fails, leaving "internal-error" as the status.
        if (keysReady) {
            keysReady = false
            try {
                mediaDrm.closeSession(sessionId)
                mediaCrypto.release()
                // Replaces sessionId, so getSessionId returns the new ID afterwards. No keys are
                // loaded into it, and keyIds keeps its old contents while keysReady is false.
                sessionId = mediaDrm.openSession()
                mediaCrypto = MediaCrypto(DrmUtils.WIDEVINE_UUID, sessionId)
                keyStatusMap.clear()
                keyStatusMap[""] = "expired"
            } catch (e: Exception) {
                keyStatusMap.clear()
                keyStatusMap[""] = "internal-error"
            }
            return true
        }
        return false
    }

    fun notifyKeysUpdated() {
        for (listener in listeners) {
            listener.onKeysUpdated()
        }
    }

    override fun setCreatingOfflineLicense() {
        offlineMode = true
    }

    fun markReleased() {
        released = true
    }

    fun containsKeyId(keyId: ByteArray): Boolean {
        // Lookups fail while keys are not ready, even if key IDs were recorded. The raw ID is
        // turned into a UUID so it can be compared with the PSSH key IDs.
        if (keysReady && keyIds.isNotEmpty()) {
            val uuid: UUID = UUIDConverter.convert(keyId)
            for (id in keyIds) {
                if (id == uuid) {
                    return true
                }
            }

        }
        return false
    }

    fun updateKeyStatus(status: List<MediaDrm.KeyStatus>) {
        if (keysReady) {
            for (key in status) {
                val kidStr = String(key.keyId, StandardCharsets.UTF_8)
                val statusStr = KeyStatusCodes.toStatus(key.statusCode)
                // Status codes that KeyStatusCodes cannot map are skipped.
                if (statusStr != null) {
                    // An expired key ends the loop. Statuses stored earlier in this call stay,
                    // later ones are dropped, and renewIfExpired sends the notification in place
                    // of the call below.
                    if (key.statusCode == MediaDrm.KeyStatus.STATUS_EXPIRED) {
                        renewIfExpired()
                        return
                    }
                    keyStatusMap.put(kidStr, statusStr)
                }
            }

            notifyKeysUpdated()
        }
    }

    /**
     * Uses the current sessionId. On failure it resets both keysReady and keyIds, so containsKeyId
     * returns false.
     */
    fun restoreSession(keyIds: List<UUID>, offlineKeySetId: ByteArray): Boolean {
        return try {
            mediaDrm.restoreKeys(sessionId, offlineKeySetId)
            this.keyIds.clear()
            this.keyIds.addAll(keyIds)
            keysReady = true
            true
        } catch (e: Exception) {
            keysReady = false
            this.keyIds.clear()
            false
        }
    }
}
