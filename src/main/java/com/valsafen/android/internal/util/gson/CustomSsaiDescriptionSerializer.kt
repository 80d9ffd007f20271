/*
 * Bridges Gson and the custom SSAI registry: deserialize hands the whole object as a string to the
 * deserializer registered for its integration, and serialize parses the registry's string back
 * into a JSON tree. A missing registration is logged as a warning rather than failing, yielding
 * null on read and JsonNull on write.
 */
package com.valsafen.android.internal.util.gson

import android.util.Log

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.valsafen.android.api.source.ssai.CustomSsaiDescription
import com.valsafen.android.api.source.ssai.CustomSsaiDescriptionRegistry

import java.lang.reflect.Type

/**
 * Serializes/deserializes a CustomSsaiDescription to/from a json object through the
 * [CustomSsaiDescriptionRegistry], looked up by its "integration" name.
 */
class CustomSsaiDescriptionSerializer : JsonDeserializer<CustomSsaiDescription?>, JsonSerializer<CustomSsaiDescription> {

    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): CustomSsaiDescription? {
        val jsonObject = json.asJsonObject
        // A missing integration field raises JsonParseException, whereas a name with no registered
        // handler only logs and returns null.
        if (!jsonObject.has("integration")) throw JsonParseException("Integration does not exist")
        val integrationName = jsonObject.get("integration").asString
        // The full object is passed, integration field included, so the registered handler sees
        // the same JSON.
        val jsonString = jsonObject.toString()
        return CustomSsaiDescriptionRegistry.deserialize(integrationName, jsonString) ?: run {
            Log.w("CustomSsaiDescription", "No serializer registered for custom SSAI integration \"$integrationName\"")
            null
        }

    }

    override fun serialize(
        ssaiDescription: CustomSsaiDescription,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        // A null from the registry is logged and written as JSON null.
        return CustomSsaiDescriptionRegistry.serialize(ssaiDescription)?.run {
            JsonParser.parseString(this)
        } ?: run {
            Log.w("CustomSsaiDescription", "No serializer registered for custom SSAI integration \"${ssaiDescription.customIntegration}\"")
            JsonNull.INSTANCE
        }
    }


}
