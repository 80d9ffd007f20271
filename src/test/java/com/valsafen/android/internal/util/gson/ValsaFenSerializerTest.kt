/*
 * Reads and writes SourceDescription, Request and Response JSON through ValsaFenSerializer. The
 * tests cover a round trip of an example file, "drm" and "contentProtection" as equal keys,
 * refusal of unknown or incomplete integrations, custom SSAI descriptions through
 * CustomSsaiDescriptionRegistry, text track kinds, and bodies carried in base64.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.contentprotection.RequestMethod
import com.valsafen.android.api.contentprotection.Response
import com.valsafen.android.api.player.track.texttrack.TextTrackKind
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.drm.preintegration.DRMPreIntegrationConfiguration
import com.valsafen.android.api.source.mediatailor.MediaTailorSource
import com.valsafen.android.api.source.ssai.CustomSsaiDescription
import com.valsafen.android.api.source.ssai.CustomSsaiDescriptionRegistry
import com.valsafen.android.api.source.ssai.dai.GoogleDaiVodConfiguration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ValsaFenSerializerTest {
  private fun read(json: String) = ValsaFenSerializer.fromJson(json, SourceDescription::class.java)
  /**
   * Builds a description with one source and splices the given fields in after its src.
   */
  private fun source(fields: String) = """{"sources":[{"src":"https://cdn.example/a.m3u8",$fields}]}"""

  @Test
  fun theSourceDescriptionFileReadsAndWritesBack() {
    // The path is relative, so the test must run with the module directory as its working
    // directory.
    val file = File("src/test/resources/examples/source-description.json").readText()
    val description = read(file)
    val (dash, tailor, dai) = description.sources
    assertEquals(SourceType.DASH, dash.type)
    assertEquals("http://127.0.0.1:8093/license", (dash.drm as DRMPreIntegrationConfiguration).widevine?.licenseAcquisitionURL)
    assertTrue(tailor is MediaTailorSource && dai.ssai is GoogleDaiVodConfiguration)
    // Both sides are parsed into JSON trees, so only content is compared, not formatting.
    assertEquals(JsonParser.parseString(file), JsonParser.parseString(ValsaFenSerializer.toJson(description)))
    val drm = """{"integration":"custom","widevine":{"licenseAcquisitionURL":"https://l.example"}}"""
    // The same configuration under either key serializes to the same JSON.
    assertEquals(ValsaFenSerializer.toJson(read(source(""""drm":$drm"""))),
      ValsaFenSerializer.toJson(read(source(""""contentProtection":$drm"""))))
  }

  @Test
  fun unknownIntegrationsAndUnplayableDescriptionsAreRefused() {
    assertThrows(JsonParseException::class.java) { read(source(""""drm":{"integration":"nope"}""")) }
    assertThrows(JsonParseException::class.java) { read(source(""""ssai":{"integration":"google-dai"}""")) }
    val ads = """{"sources":[{"src":"https://cdn.example/a.mp4"}],"ads":[{"integration":"google-ima"}]}"""
    // The ads list is checked by fromJsonCache, which names the missing integration in its
    // message.
    val error = assertThrows(JsonParseException::class.java) { ValsaFenSerializer.fromJsonCache(ads) }
    assertEquals("Ad integration \"google-ima\" does not exist", error.message)
  }

  @Test
  fun customSsaiGoesThroughTheRegistryAndARegisteredOneReadsBackAsItself() {
    class Custom(val id: String) : CustomSsaiDescription { override val customIntegration = "hc-ssai" }
    val json = source(""""ssai":{"integration":"custom","customIntegration":"hc-ssai","id":"x1"}""")
    // Until a serializer is registered for "hc-ssai", the custom ssai reads as null.
    assertNull(read(json).sources[0].ssai)
    // The registration is global and is not undone after this test.
    CustomSsaiDescriptionRegistry.register("hc-ssai", object : CustomSsaiDescriptionRegistry.Serializer {
      override fun toJson(description: CustomSsaiDescription) = """{"id":"${(description as Custom).id}"}"""
      override fun fromJson(json: String) = Custom(JsonParser.parseString(json).asJsonObject["id"].asString)
    })
    assertEquals("x1", (read(json).sources[0].ssai as Custom).id)
    // Writing goes through the registered toJson, so reading it back yields a Custom again.
    val written = ValsaFenSerializer.toJson(SourceDescription(listOf(TypedSource("a", ssai = Custom("x2")))))
    assertEquals("x2", (read(written).sources[0].ssai as Custom).id)
  }

  @Test
  fun textTracksGoByTheirWebKindsAndAreNoneWhenMissing() {
    // A description without textTracks reads as an empty list, not null.
    assertEquals(emptyList<Any>(), read("""{"sources":[{"src":"/sdcard/a.mp4"}]}""").textTracks)
    val description = read("""{"sources":[{"src":"/sdcard/a.mp4"}],"textTracks":[{"src":"/sdcard/a.vtt","kind":"metadata"}]}""")
    assertEquals(TextTrackKind.METADATA, description.textTracks.single().kind)
    val written = ValsaFenSerializer.toJson(description)
    assertTrue(written, written.contains(""""kind":"metadata""""))
  }

  @Test
  fun requestsAndResponsesCarryTheirBodiesInBase64() {
    // All 256 byte values; toByte wraps 128 to 255 to negative bytes.
    val body = ByteArray(256) { it.toByte() }
    val request = Request("https://l.example").apply { method = RequestMethod.POST; headers = mapOf("a" to "b"); this.body = body }
    val json = ValsaFenSerializer.toJson(request)
    val back = ValsaFenSerializer.fromJson(json, Request::class.java)
    assertArrayEquals(body, back.body)
    assertEquals(RequestMethod.POST to mapOf("a" to "b"), back.method to back.headers)
    // The request is embedded as a JSON string. "AAEC" is base64 for bytes 0, 1 and 2.
    val response = ValsaFenSerializer.fromJson("""{"request":${JsonPrimitive(json)},"url":"https://l.example","status":200,
      "statusText":"OK","headers":{},"body":"AAEC"}""", Response::class.java)
    assertArrayEquals(byteArrayOf(0, 1, 2), response.body)
    assertArrayEquals(body, response.request.body)
  }
}
