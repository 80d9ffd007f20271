/*
 * Selects MediaTailorSource or plain TypedSource from the optional "integration" string, after
 * moving any "contentProtection" member under the "drm" key. The rewritten object is turned back
 * into text and parsed with ValsaFenSerializer.fromJson. The target is not SourceDescription, so
 * that call uses the general Gson, which has no TypedSource adapter and does not re-enter this
 * class.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.mediatailor.MediaTailorSource
import com.valsafen.android.internal.source.SourceIntegration
import java.lang.reflect.Type

internal class TypedSourceSerializer : JsonDeserializer<TypedSource> {

    // Renames a "contentProtection" entry to "drm" before deserializing.
    private fun <T: TypedSource> deserializeTypedSource(json: JsonElement, typedSourceClass: Class<T>): T {
        val jsonObject = json.asJsonObject
        // The rename edits the passed-in tree in place, and add replaces an existing "drm" member,
        // so "contentProtection" wins when both keys are present.
        if (jsonObject.has("contentProtection")) {
            jsonObject.add("drm", jsonObject.get("contentProtection"))
            jsonObject.remove("contentProtection")
        }
        return ValsaFenSerializer.fromJson(jsonObject.toString(), typedSourceClass)
    }
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TypedSource {
        if (json.asJsonObject.has("integration")) {
            return when (SourceIntegration.from(json.asJsonObject.get("integration").asString)) {
                SourceIntegration.MEDIATAILOR -> deserializeTypedSource(json, MediaTailorSource::class.java)
                SourceIntegration.NONE -> deserializeTypedSource(json, TypedSource::class.java)
                else -> throw JsonParseException("Deserializer NOT implemented")
            }
        }
        // Objects without an "integration" key are treated the same as the NONE id.
        return deserializeTypedSource(json, TypedSource::class.java)
    }
}
