package com.valsafen.android.internal.util.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.valsafen.android.api.source.addescription.AdDescription
import java.lang.reflect.Type

/**
 * Reads the ad descriptions of a cached source; no ad integration is known to it.
 */
internal class AdDescriptionSerializer : JsonDeserializer<AdDescription> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): AdDescription {
        throw JsonParseException("Ad integration ${json.asJsonObject.get("integration")} does not exist")
    }
}
