/*
 * Picks the live or on-demand Google DAI configuration class from the mandatory "availabilityType"
 * string and fills it using the plain daiGson instance. ValsaFenSerializer reaches this class
 * through the exact-type adapter it registers for GoogleDaiConfiguration.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.valsafen.android.api.source.ssai.GoogleDaiConfiguration
import com.valsafen.android.api.source.ssai.StreamType
import com.valsafen.android.api.source.ssai.dai.GoogleDaiLiveConfiguration
import com.valsafen.android.api.source.ssai.dai.GoogleDaiVodConfiguration
import java.lang.reflect.Type

internal class DaiDescriptionSerializer : JsonDeserializer<GoogleDaiConfiguration> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): GoogleDaiConfiguration {
        // A missing key is rejected rather than defaulted, so every accepted object maps to
        // exactly one of the two subclasses.
        if (!json.asJsonObject.has("availabilityType")) {
            throw JsonParseException("AvailabilityType does not exist")
        }
        // Lookup results other than VOD and LIVE fall through to the JsonParseException.
        return when (StreamType.from(json.asJsonObject.get("availabilityType").asString)) {
            StreamType.VOD -> daiGson.fromJson(json, GoogleDaiVodConfiguration::class.java)
            StreamType.LIVE -> daiGson.fromJson(json, GoogleDaiLiveConfiguration::class.java)
            else -> throw JsonParseException("StreamType does not exist")
        }
    }
}

/**
 * Gson instance used by the [DaiDescriptionSerializer].
 */
internal val daiGson = Gson()
