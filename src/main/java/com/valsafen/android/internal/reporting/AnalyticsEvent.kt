package com.valsafen.android.internal.reporting

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.valsafen.android.api.source.SourceType

/**
 * The kinds of events the player reports, by the id their reports carry.
 */
enum class EventType(val id: String) {
  NEW_IMPRESSION("impression"),
  NEW_THEOADS_IMPRESSION("theoadsImpression"),
  PLAYER_ERROR("error"),
  LICENSE_ERROR("licenseError"),
}

/**
 * An event of an analytics report: its type, its number within the impression and its own fields, serialized as
 * `[type id, sequence number, fields...]`.
 */
abstract class AnalyticsEvent(val eventType: EventType, private vararg val fields: Any?) {
  var sequenceNumber = 0

  fun serialize(): JsonElement = JsonArray().apply {
    add(eventType.id)
    add(sequenceNumber)
    fields.forEach {
      add(
        when (it) {
          null -> null
          is Number -> JsonPrimitive(it)
          else -> JsonPrimitive(it.toString())
        }
      )
    }
  }
}

/** The events a [Report] holds. */
typealias ReportEvent = AnalyticsEvent

class PlayerErrorEvent(message: String, timeMs: Long) : AnalyticsEvent(EventType.PLAYER_ERROR, message, timeMs)

class LicenseErrorEvent(message: String) : AnalyticsEvent(EventType.LICENSE_ERROR, message)

class NewImpressionEvent(source: String, val sourceType: SourceType?) :
  AnalyticsEvent(EventType.NEW_IMPRESSION, source, sourceType?.mimeType)

class NewTheoAdsImpressionEvent : AnalyticsEvent(EventType.NEW_THEOADS_IMPRESSION)
