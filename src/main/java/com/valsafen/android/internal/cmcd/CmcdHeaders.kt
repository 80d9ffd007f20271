/*
 * Turns a map into one comma-joined header string, dropping null values and sorting the serialized
 * entries so output doesn't depend on map order.
 */
package com.valsafen.android.internal.cmcd

internal fun Map<String, Any?>.serializeNonNullHeaderValues(): String {
    return this
        .filterValues { it != null }
        .mapValues { it.value!! }
        .map {
            it.serializeHeaderValue()
        }
        .sorted()
        .joinToString(separator = ",")
}

/**
 * true gives the bare key, false gives key=false, strings are quoted, and anything else is written
 * by its toString.
 */
internal fun Map.Entry<String, Any>.serializeHeaderValue() = when (value) {
    is Boolean ->
        if (value as Boolean)
            key
        else
            "$key=false"
    is String ->
        "$key=\"$value\""
    else ->
        "$key=$value"
}
