/*
 * Turns a Report into a positional JSON array rather than an object: reporting time, session id,
 * license key, version, impression id, mime type, then a nested array of events. Position is each
 * value's only label, so reordering these adds changes the meaning of the output.
 */
package com.valsafen.android.internal.reporting

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class ReportSerializer: JsonSerializer<Report> {
    override fun serialize(src: Report, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val result = JsonArray()

        result.add(src.reportingTime)
        result.add(src.sessionId)
        result.add(src.licenseKey) // TODO: what if license key is invalid
        result.add(src.version)
        result.add(src.impressionId)
        result.add(src.mimeType)
        val eventsJsonArray = JsonArray()
        // Each event serializes itself, and an empty event list still yields an empty nested array
        // as the last element.
        for (event in src.events) {
            eventsJsonArray.add(event.serialize())
        }
        result.add(eventsJsonArray)

        return result
    }
}
