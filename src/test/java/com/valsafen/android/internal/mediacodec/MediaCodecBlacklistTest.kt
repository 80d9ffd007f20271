/*
 * MediaCodecBlacklist is checked here for how it parses entries and matches them against
 * Robolectric's Build values, and for its lookup against the shipped list, which it stores in its
 * cache.
 */
package com.valsafen.android.internal.mediacodec

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class MediaCodecBlacklistTest {
  @Test
  fun theFirstEntryMatchingTheDeviceDecidesAndUnknownPropertiesAreSkipped() {
    ShadowBuild.setModel("Pixel 7")
    ShadowBuild.setDevice("panther")
    // The SERIAL_NUMBER entry is dropped as an unknown property. With model Pixel 7, the MODEL
    // whitelist entry matches first, so nothing is blocked. Without that entry, DEVICE pan.*
    // matches panther and blocks. Device oriole matches nothing, so nothing is blocked.
    val entries = MediaCodecBlacklist.parseEntries(JSONArray("""[
      {"property": "SERIAL_NUMBER", "regexs": [".*"]},
      {"property": "MODEL", "regexs": ["Nexus.*", "Pixel 7"], "whitelist": true},
      {"property": "DEVICE", "regexs": ["pan.*"]}]"""))
    assertEquals(listOf(DeviceProperty.MODEL, DeviceProperty.DEVICE), entries.map { it.key })
    assertFalse(MediaCodecBlacklist.isBlocked(entries))
    assertTrue(MediaCodecBlacklist.isBlocked(entries.drop(1)))
    ShadowBuild.setDevice("oriole")
    assertFalse(MediaCodecBlacklist.isBlocked(entries.drop(1)))
  }

  @Test
  fun theShippedBlacklistBlocksNoDecoderFromSettingItsOutputSurface() {
    // The cache is cleared so that this lookup fills it again, storing false for setOutputSurface.
    MediaCodecBlacklist.clearCache()
    assertFalse(MediaCodecBlacklist.isCodecBlacklisted(CodecMethod.setOutputSurface, "c2.example.avc.decoder"))
    assertEquals(false, MediaCodecBlacklist.cache[CodecMethod.setOutputSurface])
  }
}
