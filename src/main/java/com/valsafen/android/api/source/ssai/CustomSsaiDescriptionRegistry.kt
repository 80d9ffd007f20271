package com.valsafen.android.api.source.ssai

import java.util.concurrent.ConcurrentHashMap

/**
 * The JSON serializers of the custom SSAI integrations, registered by integration name.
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
    fun deserialize(integration: String, json: String): CustomSsaiDescription? = serializers[integration]?.fromJson(json)

    @JvmStatic
    fun serialize(description: CustomSsaiDescription): String? =
        serializers[description.customIntegration]?.toJson(description)
}
