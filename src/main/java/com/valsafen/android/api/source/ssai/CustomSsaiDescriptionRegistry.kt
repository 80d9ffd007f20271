package com.valsafen.android.api.source.ssai

import com.google.gson.JsonParser
import java.util.concurrent.ConcurrentHashMap

/**
 * The JSON serializers of the custom SSAI integrations, registered by integration name. A description is written
 * with its "customIntegration" (and "integration": "custom"), by which it is read back.
 */
object CustomSsaiDescriptionRegistry {

    /** Turns a custom SSAI description into JSON and back. */
    interface Serializer {
        fun toJson(description: CustomSsaiDescription): String
        fun fromJson(json: String): CustomSsaiDescription
    }

    private val serializers = ConcurrentHashMap<String, Serializer>()

    @JvmStatic
    fun register(integration: String, serializer: Serializer) {
        serializers[integration] = serializer
    }

    @JvmStatic
    fun deserialize(integration: String, json: String): CustomSsaiDescription? =
        serializers[JsonParser.parseString(json).asJsonObject.get("customIntegration")?.asString ?: integration]?.fromJson(json)

    @JvmStatic
    fun serialize(description: CustomSsaiDescription): String? =
        serializers[description.customIntegration]?.toJson(description)?.let { json ->
            JsonParser.parseString(json).asJsonObject.apply {
                addProperty("integration", SsaiIntegration.CUSTOM.id)
                addProperty("customIntegration", description.customIntegration)
            }.toString()
        }
}
