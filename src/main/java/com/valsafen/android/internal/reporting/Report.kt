/*
 * Holds one batch of reporting events with session, license and version data, and turns it into an
 * ASCII JSON string. On first use, serialize registers ReportSerializer with the shared
 * serializer. The flag recording this is shared by all reports, so the array layout applies to
 * every later call.
 */
package com.valsafen.android.internal.reporting

import com.valsafen.android.api.source.SourceType
import com.valsafen.android.internal.collections.jsonStringifyAscii
import com.valsafen.android.internal.util.gson.ValsaFenSerializer

class Report(val reportingTime: Long, val sessionId: String, val licenseKey: String, val version: String,
             impressionId: String?, sourceType: SourceType?, val events: List<ReportEvent>) {
    /**
     * A missing impression id or source type becomes "unknown", so the serialized array always
     * holds a string in those slots.
     */
    val impressionId: String = impressionId ?: "unknown"
    val mimeType: String = sourceType?.mimeType ?: "unknown"

    fun serialize(): String {
        if (!serializerRegistered) {
            ValsaFenSerializer.registerTypeAdapter(Report::class.java, ReportSerializer(), forSourceDescription = false)
            serializerRegistered = true;
        }
        return jsonStringifyAscii(this)
    }

    companion object {
        private var serializerRegistered = false
    }
}
