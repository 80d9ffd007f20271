/*
 * Turns a JSON object into one of the concrete DRMConfiguration types by reading its "integration"
 * string and handing the object to the matching class. When that key is absent, it falls back to
 * DRMPreIntegrationConfiguration. ValsaFenSerializer registers this class as a hierarchy adapter
 * for DRMConfiguration, so it handles every DRM field met during parsing. The separate drmGson
 * instance below does the field-by-field mapping.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.DRMIntegrationId
import com.valsafen.android.api.source.drm.preintegration.AxinomDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.AzureDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.ConaxDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.DRMPreIntegrationConfiguration
import com.valsafen.android.api.source.drm.preintegration.DRMTodayConfiguration
import com.valsafen.android.api.source.drm.preintegration.IrdetoConfiguration
import com.valsafen.android.api.source.drm.preintegration.KeyOSDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.TitaniumDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.VudrmDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.XstreamConfiguration
import java.lang.reflect.Type

internal class DRMConfigurationSerializer : JsonDeserializer<DRMConfiguration> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): DRMConfiguration {
        // The input must be a JSON object; getAsJsonObject throws for arrays or primitives before
        // any key is checked.
        if (json.asJsonObject.has("integration")) {
            // Any value returned by the lookup that has no branch here ends in the
            // JsonParseException of the else branch.
            return when (DRMIntegrationId.from(json.asJsonObject.get("integration").asString)) {
                // drmGson is used instead of the context because each target class is a
                // DRMConfiguration subtype, and the registered hierarchy adapter would route it
                // straight back into this method.
                DRMIntegrationId.TITANIUM -> drmGson.fromJson(json, TitaniumDRMConfiguration::class.java)
                DRMIntegrationId.VUDRM -> drmGson.fromJson(json, VudrmDRMConfiguration::class.java)
                DRMIntegrationId.KEYOS -> drmGson.fromJson(json, KeyOSDRMConfiguration::class.java)
                DRMIntegrationId.CONAX -> drmGson.fromJson(json, ConaxDRMConfiguration::class.java)
                DRMIntegrationId.DRMTODAY -> drmGson.fromJson(json, DRMTodayConfiguration::class.java)
                DRMIntegrationId.IRDETO -> drmGson.fromJson(json, IrdetoConfiguration::class.java)
                DRMIntegrationId.XSTREAM -> drmGson.fromJson(json, XstreamConfiguration::class.java)
                DRMIntegrationId.AXINOM -> drmGson.fromJson(json, AxinomDRMConfiguration::class.java)
                DRMIntegrationId.AZURE -> drmGson.fromJson(json, AzureDRMConfiguration::class.java)
                DRMIntegrationId.CUSTOM -> drmGson.fromJson(json, DRMPreIntegrationConfiguration::class.java)
                else -> throw JsonParseException("DRM Integration does not exist")
            }
        }
        // Without an "integration" key the object is read as a DRMPreIntegrationConfiguration, the
        // same class the CUSTOM id maps to.
        return drmGson.fromJson(json, DRMPreIntegrationConfiguration::class.java)
    }
}

/**
 * Gson instance used by the [DRMConfigurationSerializer].
 */
internal val drmGson = Gson()
