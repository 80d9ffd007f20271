/*
 * Rebuilds a content protection response from JSON, reusing the request serializer for the
 * embedded request and decoding the headers and Base64 body.
 */
package com.valsafen.android.internal.util.gson

import android.util.Base64

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.contentprotection.Response
import com.valsafen.android.internal.contentprotection.ResponseImpl

import java.lang.reflect.Type
import java.util.HashMap

class ContentProtectionIntegrationResponseSerializer : JsonDeserializer<Response> {
    private val requestDeserializer = ContentProtectionIntegrationRequestSerializer()

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Response {
        val jsonObject = json.asJsonObject
        // The request field holds a JSON string rather than an object, so it is parsed a second
        // time before delegating.
        val requestJson = JsonParser.parseString(jsonObject.get("request").asString).asJsonObject
        val request = requestDeserializer.deserialize(requestJson, Request::class.java, context)
        // Header values must be JSON primitives for asString, and any missing field throws.
        val headers = jsonObject.get("headers").asJsonObject.entrySet().associateTo(HashMap()) {
            Pair(it.key, it.value.asString)
        }
        val body = Base64.decode(jsonObject.get("body").asString, Base64.DEFAULT)

        // Argument order: request, url, status, statusText, headers, body.
        return ResponseImpl(
            request,
            jsonObject.get("url").asString,
            jsonObject.get("status").asInt,
            jsonObject.get("statusText").asString,
            headers,
            body,
        )
    }
}
