/*
 * Registers CorePart as the core bridge through Runtime and builds a ValsaFenImpl with an HLS
 * source. It then sets measurements on the core, records them with a CmcdStateBuilder, and checks
 * both the built keys and the serialized header text. The registration is undone after the test.
 */
package com.valsafen.android.internal.cmcd

import android.os.Looper
import com.tns.Runtime
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.core.sbggen.player.CoreContentPlayerBridge
import com.valsafen.android.internal.contentplayer.CorePart
import com.valsafen.android.internal.contentplayer.ValsaFenImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CmcdStateBuilderTest {
  @After
  fun stop() = Runtime.unregister(CoreContentPlayerBridge::class.java)

  @Test
  fun measurementsAreAveragedInHundredsOnceMeasuredAndWrittenAsSortedHeaderText() {
    lateinit var core: CorePart
    Runtime.register(CoreContentPlayerBridge::class.java) { CorePart().also { core = it } }
    val player = ValsaFenImpl(RuntimeEnvironment.getApplication(), ValsaFenConfig())
    player.setSource(SourceDescription(listOf(TypedSource("/sdcard/Movies/live.m3u8", SourceType.HLS))))
    shadowOf(Looper.getMainLooper()).idle()
    // With target buffer 6 and time 0, the core buffers 0 to min(6, 60) s, which gives bl 6000 ms.
    player.abr.targetBuffer = 6

    val builder = CmcdStateBuilder(CmcdStateType.PAUSED, reason = "seek", player = player)
    builder.updateMeasurement()
    core.bandwidth = 5_049_000.0
    builder.updateMeasurement()
    // ts and theo-d are dropped from the map because their values vary.
    assertEquals(mapOf("sta" to "a", "theo-vt" to "360p", "theo-at" to "a20", "theo-r" to "seek"), builder.build().toMap() - listOf("ts", "theo-d"))

    core.liveLatency = 3.04
    builder.updateMeasurement()
    core.bandwidth = 4_000_000.0
    core.liveLatency = 2.96
    builder.updateMeasurement()
    val state = builder.build().toMap()
    // ltc is (3.04 + 2.96) / 2 = 3.0 s, or 3000 ms, and tbl is the target latency of 3.0 s. The
    // mean of the two bandwidths set, 4,524,500 bit/s, agrees with the expected mtp of 4500 in
    // hundreds of kbit/s.
    assertEquals(mapOf("bl" to 6000L, "tbl" to 3000L, "ltc" to 3000L, "mtp" to 4500L, "theo-w" to 2L),
      state.filterKeys { it in setOf("bl", "tbl", "ltc", "mtp", "theo-w") })
    val text = state.serializeNonNullHeaderValues()
    // Keys are written in sorted order, with strings quoted, numbers bare, and ts as a 13-digit
    // number.
    assertTrue(text, Regex("""bl=6000,ltc=3000,mtp=4500,sta="a",tbl=3000,theo-at="a20",theo-d=\d+,theo-r="seek",theo-vt="360p",theo-w=2,ts=\d{13}""").matches(text))
    // true is written as the bare key, false as a value, and a null entry is left out.
    assertEquals("br=3000,bs=false,su", mapOf("su" to true, "nor" to null, "bs" to false, "br" to 3000).serializeNonNullHeaderValues())
  }
}
