package com.valsafen.android.internal.util.gson

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.valsafen.android.internal.util.ReadOnlyMap
import java.lang.reflect.Type

/**
 * Serializes a [ReadOnlyMap] as a json object, and reads a json object back into one.
 */
internal class ReadOnlyMapSerializer : JsonSerializer<ReadOnlyMap<*, *>>, JsonDeserializer<ReadOnlyMap<*, *>> {
    /**
     * A plain Gson without this serializer writes the map's entries as an ordinary json object.
     */
    override fun serialize(map: ReadOnlyMap<*, *>, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        readOnlyMapGson.toJsonTree(map.toMap())

    /**
     * This is read as a raw Map, so Gson gives json numbers back as Double and nested objects as
     * maps.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ReadOnlyMap<*, *> =
        ReadOnlyMap(readOnlyMapGson.fromJson(json, Map::class.java))
}

/**
 * Gson instance used by the [ReadOnlyMapSerializer].
 */
internal val readOnlyMapGson = Gson()
