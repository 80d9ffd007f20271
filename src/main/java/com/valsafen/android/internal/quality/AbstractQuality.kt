/*
 * Shared base for media qualities: it holds the mutable descriptive fields and dispatches its own
 * quality events, and subclasses change those fields through updateAndNotify.
 */
package com.valsafen.android.internal.quality

import com.valsafen.android.api.event.track.mediatrack.quality.QualityEvent
import com.valsafen.android.api.event.track.mediatrack.quality.QualityEventTypes
import com.valsafen.android.api.player.track.mediatrack.quality.Quality
import com.valsafen.android.internal.event.TimestampedEvent
import com.valsafen.android.internal.dispatch.EventDispatcherImpl

import java.util.Date

internal abstract class AbstractQuality(
    id: String,
    private val uid: Int,
    name: String?,
    bandwidth: Long,
    codecs: String?
) : EventDispatcherImpl<QualityEvent<*>>(), Quality {
    private var id: String = id
    private var name: String? = name
    private var bandwidth: Long = bandwidth
    private var codecs: String? = codecs

    /**
     * Parameters default to the current values, so callers pass only what changed. Fields are
     * assigned before the synchronous dispatch, so listeners read the new values. The UPDATE event
     * is sent even when nothing differs. The uid cannot be changed here.
     */
    fun updateAndNotify(
        id: String = this.id, name: String? = this.name, bandwidth: Long = this.bandwidth, codecs: String? = this.codecs
    ) {
        this.id = id
        this.name = name
        this.bandwidth = bandwidth
        this.codecs = codecs
        dispatchEventSync(TimestampedEvent(QualityEventTypes.UPDATE, Date()))
    }

    override fun getBandwidth(): Long {
        return bandwidth
    }

    override fun getCodecs(): String? {
        return codecs
    }

    override fun getId(): String {
        return id
    }

    override fun getUid(): Int {
        return uid
    }

    override fun getName(): String? {
        return name
    }
}
