/*
 * Dispatches an SSAI description on its required "integration" string, then turns the object back
 * into text and parses it again through ValsaFenSerializer.fromJson with a narrower target type.
 * Neither target is SourceDescription, so that call uses the general Gson, and the adapters
 * registered there for GoogleDaiConfiguration and CustomSsaiDescription do the remaining work.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.valsafen.android.api.source.ssai.CustomSsaiDescription
import com.valsafen.android.api.source.ssai.GoogleDaiConfiguration
import com.valsafen.android.api.source.ssai.SsaiDescription
import com.valsafen.android.api.source.ssai.SsaiIntegration
import java.lang.reflect.Type

internal class SsaiDescriptionSerializer : JsonDeserializer<SsaiDescription> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): SsaiDescription {
        // Unlike the DRM case there is no fallback type, so an object without the key fails here.
        if (!json.asJsonObject.has("integration")) {
            throw JsonParseException("Integration does not exist")
        }
        return when (SsaiIntegration.from(json.asJsonObject.get("integration").asString)) {
            SsaiIntegration.GOOGLE_DAI -> ValsaFenSerializer.fromJson(json.asJsonObject.toString(), GoogleDaiConfiguration::class.java)
            SsaiIntegration.CUSTOM -> ValsaFenSerializer.fromJson(json.asJsonObject.toString(), CustomSsaiDescription::class.java)
            else -> throw JsonParseException("SSAI Integration does not exist")
        }
    }
}
