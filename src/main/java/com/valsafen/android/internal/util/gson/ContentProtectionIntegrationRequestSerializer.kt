/*
 * Converts a content protection request to and from a JSON object with url, method, headers and
 * Base64 body fields.
 */
package com.valsafen.android.internal.util.gson

import android.util.Base64

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.contentprotection.RequestMethod

import java.lang.reflect.Type
import java.util.HashMap

class ContentProtectionIntegrationRequestSerializer : JsonSerializer<Request>, JsonDeserializer<Request> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Request {

        val jsonObject = json.asJsonObject
        val request = Request(jsonObject.get("url").asString)
        // The method name is upper-cased before lookup, so "post" maps to POST; a name with no
        // matching constant throws IllegalArgumentException.
        request.method = RequestMethod.valueOf(jsonObject.get("method").asString.uppercase())
        // Header values are read with asString, so each must be a JSON primitive.
        request.headers = jsonObject.get("headers").asJsonObject.entrySet().associateTo(HashMap()) {
            Pair(it.key, it.value.asString)
        }
        // get returns null for an absent key, so a missing url, method, headers or body field
        // throws.
        request.body = Base64.decode(jsonObject.get("body").asString, Base64.DEFAULT)
        return request
    }

    override fun serialize(request: Request, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val json = JsonObject()
        json.addProperty("url", request.url)
        json.addProperty("method", request.method.toString())
        val headersJson = JsonObject()
        request.headers.forEach {
            headersJson.addProperty(it.key, it.value)
        }
        json.add("headers", headersJson)
        // Base64.DEFAULT adds line breaks to long output; decode with DEFAULT accepts them, so the
        // body round-trips.
        json.addProperty("body", Base64.encodeToString(request.body, Base64.DEFAULT))
        return json
    }
}
