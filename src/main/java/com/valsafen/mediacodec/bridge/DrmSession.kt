package com.valsafen.mediacodec.bridge

import com.valsafen.android.internal.util.Result
import java.nio.ByteBuffer

/**
 * A DRM session as the core uses it: a key request from init data, the licence in, key statuses out.
 */
interface DrmSession {
    fun addEventsListener(listener: EventsListener)

    fun removeEventsListener(listener: EventsListener)

    fun generateRequest(initDataType: Int, data: ByteArray): Result<Unit>

    fun update(keys: ByteArray): Result<Unit>

    fun queryKeyStatus(): Map<String, String>

    fun getId(): Int

    fun remove(): Result<Unit>

    fun close(): Result<Unit>

    fun setCreatingOfflineLicense()

    interface EventsListener {
        fun onKeysUpdated()

        fun onClose()

        fun onMessage(destinationUrl: String, message: ByteBuffer?)
    }
}
