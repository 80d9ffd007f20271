/*
 * Holds the SDK's shared Gson setup as a singleton and routes every fromJson, toJson and
 * toJsonTree call to one of its configurations by target type or value. The general configuration
 * carries custom adapters for maps, DRM, SSAI, DAI and content-protection requests and responses.
 * The SourceDescription configuration adds the TypedSource adapter, and the cached one further
 * adds AdDescription. The first two keep their builders, so the registration methods can rebuild
 * them later, while the cached one is built once and never changes.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.contentprotection.Response
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.addescription.AdDescription
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.ssai.CustomSsaiDescription
import com.valsafen.android.api.source.ssai.GoogleDaiConfiguration
import com.valsafen.android.api.source.ssai.SsaiDescription
import com.valsafen.android.internal.util.ReadOnlyMap

class ValsaFenSerializer private constructor() {
    /**
     * The builder is kept rather than discarded so later registrations add to it; every rebuild
     * includes all adapters registered before.
     */
    private val gsonBuilder = GsonBuilder()
        .registerTypeHierarchyAdapter(ReadOnlyMap::class.java, ReadOnlyMapSerializer())
        .registerTypeHierarchyAdapter(DRMConfiguration::class.java, DRMConfigurationSerializer())
        .registerTypeHierarchyAdapter(SsaiDescription::class.java, SsaiDescriptionSerializer())
        .registerTypeHierarchyAdapter(CustomSsaiDescription::class.java, CustomSsaiDescriptionSerializer())
        .registerTypeAdapter(GoogleDaiConfiguration::class.java, DaiDescriptionSerializer())
        .registerTypeAdapter(Request::class.java, ContentProtectionIntegrationRequestSerializer())
        .registerTypeAdapter(Response::class.java, ContentProtectionIntegrationResponseSerializer())
        .disableHtmlEscaping()

    /**
     * Has the same adapters as gsonBuilder plus the TypedSource hierarchy adapter, which
     * TypedSourceSerializer sidesteps by parsing through the general instance.
     */
    private val gsonSourceDescriptionBuilder = GsonBuilder()
        .registerTypeHierarchyAdapter(ReadOnlyMap::class.java, ReadOnlyMapSerializer())
        .registerTypeHierarchyAdapter(DRMConfiguration::class.java, DRMConfigurationSerializer())
        .registerTypeHierarchyAdapter(SsaiDescription::class.java, SsaiDescriptionSerializer())
        .registerTypeHierarchyAdapter(CustomSsaiDescription::class.java, CustomSsaiDescriptionSerializer())
        .registerTypeAdapter(GoogleDaiConfiguration::class.java, DaiDescriptionSerializer())
        .registerTypeAdapter(Request::class.java, ContentProtectionIntegrationRequestSerializer())
        .registerTypeAdapter(Response::class.java, ContentProtectionIntegrationResponseSerializer())
        .registerTypeHierarchyAdapter(TypedSource::class.java, TypedSourceSerializer())
        .disableHtmlEscaping()

    /**
     * Unlike the two builders above, this is created immediately, so the registration methods
     * cannot reach it and fromJsonCache always uses this fixed adapter set.
     */
    private val gsonCachedSourceDescription = GsonBuilder()
        .registerTypeHierarchyAdapter(ReadOnlyMap::class.java, ReadOnlyMapSerializer())
        .registerTypeHierarchyAdapter(DRMConfiguration::class.java, DRMConfigurationSerializer())
        .registerTypeHierarchyAdapter(SsaiDescription::class.java, SsaiDescriptionSerializer())
        .registerTypeHierarchyAdapter(CustomSsaiDescription::class.java, CustomSsaiDescriptionSerializer())
        .registerTypeAdapter(GoogleDaiConfiguration::class.java, DaiDescriptionSerializer())
        .registerTypeAdapter(Request::class.java, ContentProtectionIntegrationRequestSerializer())
        .registerTypeAdapter(Response::class.java, ContentProtectionIntegrationResponseSerializer())
        .registerTypeHierarchyAdapter(TypedSource::class.java, TypedSourceSerializer())
        .registerTypeHierarchyAdapter(AdDescription::class.java, AdDescriptionSerializer())
        .disableHtmlEscaping()
        .create()

    /**
     * These depend on the builder properties above, which are ready first because property
     * initialisers run in declaration order.
     */
    private var gson: Gson = gsonBuilder.create()
    private var gsonSourceDescription: Gson = gsonSourceDescriptionBuilder.create()

    companion object {
        private val INSTANCE = ValsaFenSerializer()

        @JvmStatic
        fun <T> fromJson(json: String?, objectClass: Class<T>): T {
            return if (objectClass == SourceDescription::class.java) {
                INSTANCE.gsonSourceDescription.fromJson(json, objectClass)
            } else {
                INSTANCE.gson.fromJson(json, objectClass)
            }
        }

        /**
         * Deserialize the provided json into a SourceDescription. The deserialization
         * is configured to allow TypedSources within the SourceDescription to be
         * deserialized as well.
         *
         * @param json the json string
         * @return the deserialized object
         */
        @JvmStatic
        fun fromJsonCache(json: String?): SourceDescription {
            return INSTANCE.gsonCachedSourceDescription.fromJson(json, SourceDescription::class.java)
        }

        @JvmStatic
        fun <T> registerTypeAdapter(type: Class<T>, adapter: Any?, forSourceDescription: Boolean) {
            if (forSourceDescription) {
                INSTANCE.gsonSourceDescription = INSTANCE.gsonSourceDescriptionBuilder.registerTypeAdapter(type, adapter).create()
            } else {
                INSTANCE.gson = INSTANCE.gsonBuilder.registerTypeAdapter(type, adapter).create()
            }
        }

        @JvmStatic
        fun <T> registerTypeHierarchyAdapter(type: Class<T>, adapter: Any?, forSourceDescription: Boolean) {
            if (forSourceDescription) {
                INSTANCE.gsonSourceDescription = INSTANCE.gsonSourceDescriptionBuilder.registerTypeHierarchyAdapter(type, adapter).create()
            } else {
                INSTANCE.gson = INSTANCE.gsonBuilder.registerTypeHierarchyAdapter(type, adapter).create()
            }
        }

        @JvmStatic
        fun toJson(obj: Any?): String {
            // Values are routed by runtime type, so an instance of any SourceDescription subclass
            // also gets the TypedSource adapter.
            return if (obj is SourceDescription) {
                INSTANCE.gsonSourceDescription.toJson(obj)!!
            } else {
                // Gson writes a null obj as the text null, so the non-null assertion holds for
                // null input.
                INSTANCE.gson.toJson(obj)!!
            }
        }

        @JvmStatic
        fun toJsonTree(obj: Any?): JsonElement? {
            return if (obj is SourceDescription) {
                INSTANCE.gsonSourceDescription.toJsonTree(obj)
            } else {
                INSTANCE.gson.toJsonTree(obj)
            }
        }
    }
}
