/*
 * Checks that ABR, latency manager and HESP settings made on ValsaFenImpl reach the core of each
 * source. It also checks that they survive swaps between core-driven HLS and file sources, and
 * that metrics read through the player. Runtime.register substitutes CorePart for the core bridge
 * and appends every core it makes to cores, so cores.last() is the newest one. The listener
 * records HESP callbacks in heard, which shows which cores still forward to it.
 */
package com.valsafen.android.internal.contentplayer

import android.net.Uri
import android.os.Looper
import com.tns.Runtime
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.abr.AbrStrategyConfiguration
import com.valsafen.android.api.abr.AbrStrategyMetadata
import com.valsafen.android.api.abr.AbrStrategyType
import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.core.player.abr.AbrControllerBridge.StrategyType
import com.valsafen.android.core.sbggen.player.CoreContentPlayerBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

// ABR, latency, HESP and metrics of the player, as its content players and their cores keep them
@RunWith(RobolectricTestRunner::class)
class TuningTest {
  private val app = RuntimeEnvironment.getApplication()
  private val cores = mutableListOf<CorePart>()
  private val heard = mutableListOf<String>()
  private val listener = object : HespApi.EventListener {
    override fun onGoLive() {
      heard += "goLive"
    }

    override fun onLatencyRecoverySeek() {
      heard += "latencyRecoverySeek"
    }
  }

  init {
    // The property initialisers and this block run in declaration order, so this registration
    // comes before the player below is built. A core made during construction is therefore a
    // CorePart too, and the first test counts two cores after one source.
    Runtime.register(CoreContentPlayerBridge::class.java) { CorePart().also(cores::add) }
  }

  private val player = ValsaFenImpl(app, ValsaFenConfig())

  @After
  fun stop() = Runtime.unregister(CoreContentPlayerBridge::class.java)

  /**
   * Metadata is set only for a non-null bitrate. A null bitrate leaves the strategy without
   * metadata, as the second test asserts.
   */
  private fun strategy(type: AbrStrategyType, bitrate: Int?) =
    AbrStrategyConfiguration.Builder().setType(type).setMetadata(bitrate?.let { AbrStrategyMetadata.Builder().setBitrate(it).build() }).build()

  private fun play(src: String, type: SourceType) {
    player.setSource(SourceDescription(listOf(TypedSource(src, type))))
    // Idling lets the work posted for the source change run before the test reads the cores.
    shadowOf(Looper.getMainLooper()).idle()
  }

  /**
   * Reads strategy type, initial bitrate, target buffer and latency flag from the newest core in
   * that fixed order, so one list comparison checks all four.
   */
  private fun coreSettings() = cores.last().let {
    listOf(it.getAbrControllerBridge().strategyType, it.getAbrControllerBridge().initialBitrate,
      it.getAbrControllerBridge().targetBuffer, it.getLatencyManagerBridge().isEnabled)
  }

  @Test
  fun settingsOnThePlayerReachTheCoreOfTheNextSourceWhoseHespAndMetricsAnswerThroughThePlayer() {
    // All of these are set before any source exists, so the player must carry them to the core the
    // next source creates.
    player.abr.abrStrategy = strategy(AbrStrategyType.QUALITY, 2_500_000)
    player.abr.targetBuffer = 8
    player.latencyManager.isEnabled = true
    player.hespApi.addEventListener(listener)
    play("/sdcard/Movies/live.m3u8", SourceType.HLS)
    assertEquals(2, cores.size)
    assertEquals(listOf(StrategyType.QUALITY, 2_500_000, 8, true), coreSettings())

    player.hespApi.goLive()
    assertEquals(listOf("goLive"), heard)
    // A bandwidth written on the core must show through the player's metrics. The buffered segment
    // counts checked next come from the core as well.
    cores.last().bandwidth = 5_000_000.0
    assertEquals(5_000_000.0, player.metrics.currentBandwidthEstimate, 0.0)
    assertEquals(4L to 4L, player.metrics.bufferedSegments.let { it.amountOfBufferedAudioSegments to it.amountOfBufferedVideoSegments })
  }

  @Test
  fun settingsSurviveSwapsBothWaysAndHespListenersMoveToTheNewCore() {
    play("/sdcard/Movies/a.m3u8", SourceType.HLS)
    player.abr.abrStrategy = strategy(AbrStrategyType.PERFORMANCE, null)
    // Without metadata the core has no initial bitrate. The target buffer of 20 and the disabled
    // latency manager are the defaults here.
    assertEquals(listOf(StrategyType.PERFORMANCE, null, 20, false), coreSettings())
    assertNull(player.abr.abrStrategy.metadata)

    player.abr.abrStrategy = strategy(AbrStrategyType.QUALITY, 800_000)
    player.abr.targetBuffer = 12
    player.latencyManager.isEnabled = true
    player.hespApi.addEventListener(listener)
    val file = "/sdcard/Movies/b.mp4"
    // Tells the MediaPlayer shadow that this file lasts 10 000 ms, so the MP4 source can prepare.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(file), null), ShadowMediaPlayer.MediaInfo(10_000, 0))
    play(file, SourceType.MP4)
    // While the file plays there is no core source, yet the player still reads back the settings
    // in its own API types.
    val abr = player.abr.abrStrategy
    assertEquals(listOf(AbrStrategyType.QUALITY, 800_000, 12, true),
      listOf(abr.type, abr.metadata?.bitrate, player.abr.targetBuffer, player.latencyManager.isEnabled))

    // This is the core that was current during the file source; it is replaced by the HLS swap
    // below.
    val replaced = cores.last()
    play("/sdcard/Movies/c.m3u8", SourceType.HLS)
    assertEquals(listOf(StrategyType.QUALITY, 800_000, 12, true), coreSettings())
    replaced.getHespApi().goLive()
    cores.last().getHespApi().goLive()
    player.hespApi.removeEventListener(listener)
    cores.last().getHespApi().goLive()
    // Only one goLive is heard, from the new core while the listener was attached. The replaced
    // core's call and the one after removal are not forwarded.
    assertEquals(listOf("goLive"), heard)
  }
}
