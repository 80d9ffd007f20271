package examples

import android.os.Looper
import be.telvazo.app.LoopbackServer
import com.tns.Runtime
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.abr.AbrStrategyConfiguration
import com.valsafen.android.api.abr.AbrStrategyMetadata
import com.valsafen.android.api.abr.AbrStrategyType
import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.api.network.http.HTTPInterceptor
import com.valsafen.android.api.network.http.InterceptableHTTPRequest
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.core.sbggen.player.CoreContentPlayerBridge
import com.valsafen.android.internal.cmcd.CmcdStateBuilder
import com.valsafen.android.internal.cmcd.CmcdStateType
import com.valsafen.android.internal.cmcd.serializeNonNullHeaderValues
import com.valsafen.android.internal.contentplayer.CorePart
import com.valsafen.android.internal.contentplayer.EmptyContentPlayer
import com.valsafen.android.internal.contentplayer.RoutingPlayer
import com.valsafen.android.internal.contentplayer.ValsaFenImpl
import com.valsafen.android.internal.integration.RoutableIntegration
import com.valsafen.android.internal.network.InterceptableNetwork
import com.valsafen.android.internal.player.ContentPlayer
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * Integrations added out of order take their places in the player's stack (a play passes them top down);
 * ABR and latency settings set on the player reach the core of the adaptive source set next; a HESP listener hears
 * the core go live; the metrics and the CMCD state come from what the core measures, and the CMCD text rides as the
 * `CMCD` query argument of a request through the player's network to -Dcmcd.uri (default: a loopback server here).
 */
@RunWith(RobolectricTestRunner::class)
class TuningExample {
  // An integration in the stack: it tells of each play passing through it
  private class Layer(override val type: IntegrationType) : RoutingPlayer(EmptyContentPlayer()), RoutableIntegration {
    /**
     * Setting null throws at the !!. Any other player is swapped in behind this layer.
     */
    override var backingPlayer: ContentPlayer?
      get() = player
      set(value) = swapPlayer(value!!)

    /**
     * Nothing to set up, since the layer only reports the plays that pass it.
     */
    override fun setup() {}

    /**
     * Prints before passing the play on, so the printed order of layers is their order in the
     * stack from the top.
     */
    override fun play() {
      println("play passes $type")
      super.play()
    }
  }

  @Test
  fun run() {
    val looper = shadowOf(Looper.getMainLooper())
    val cores = mutableListOf<CorePart>()
    // Every core made is kept, and the last one is the one built for the latest source.
    Runtime.register(CoreContentPlayerBridge::class.java) { CorePart({ println("core $it") }).also(cores::add) }
    val player = ValsaFenImpl(RuntimeEnvironment.getApplication(), ValsaFenConfig())
    // Added in an order other than their order in the stack. The "play passes" lines show where
    // each one landed.
    listOf(IntegrationType.MILLICAST, IntegrationType.ANALYTICS, IntegrationType.GOOGLE_IMA).forEach {
      println("add integration $it")
      player.addIntegration(Layer(it))
    }

    // ABR and latency are set before setSource, so they reach the core built for that source.
    // 2_500_000 is 2.5 Mbit/s.
    player.abr.abrStrategy = AbrStrategyConfiguration.Builder().setType(AbrStrategyType.QUALITY)
      .setMetadata(AbrStrategyMetadata.Builder().setBitrate(2_500_000).build()).build()
    player.abr.targetBuffer = 8
    player.latencyManager.isEnabled = true
    player.hespApi.addEventListener(object : HespApi.EventListener {
      override fun onGoLive() = println("hesp onGoLive")
      override fun onLatencyRecoverySeek() = println("hesp onLatencyRecoverySeek")
    })
    player.setSource(SourceDescription(listOf(TypedSource("/sdcard/Movies/live.m3u8", SourceType.HLS))))
    looper.idle()
    player.play()
    // The core of the source set above, which is the one whose bridges and measurements are read
    // next.
    val core = cores.last()
    val abr = core.getAbrControllerBridge()
    println("core abr ${abr.strategyType} initialBitrate=${abr.initialBitrate} targetBuffer=${abr.targetBuffer}, " +
      "latency enabled=${core.getLatencyManagerBridge().isEnabled}")
    println("player abr ${player.abr.abrStrategy.type} bitrate=${player.abr.abrStrategy.metadata?.bitrate} targetBuffer=${player.abr.targetBuffer}")
    player.hespApi.goLive()

    // what the core measures: 5 Mbit/s at 3.2 s latency, then 4 Mbit/s at 2.9 s, with 3 s its target
    val cmcd = CmcdStateBuilder(CmcdStateType.PLAYING, player = player)
    // Each pass sets one measurement, updates the CMCD state from it, and prints the player's
    // metrics for it.
    for ((bandwidth, latency) in listOf(5_000_000.0 to 3.2, 4_000_000.0 to 2.9)) {
      core.bandwidth = bandwidth
      core.liveLatency = latency
      cmcd.updateMeasurement()
      val segments = player.metrics.bufferedSegments
      println("metrics bandwidth=${player.metrics.currentBandwidthEstimate} latency=${player.latencyManager.currentLatency} " +
        "buffered=${player.buffered.map { "${it.start}-${it.end}" }} segments audio=${segments.amountOfBufferedAudioSegments} " +
        "video=${segments.amountOfBufferedVideoSegments}")
    }
    // Built after both measurements. Values that are null are left out of the text.
    val text = cmcd.build().toMap().serializeNonNullHeaderValues()
    println("cmcd $text")

    val given = System.getProperty("cmcd.uri")
    // A loopback server is started only when no -Dcmcd.uri is given, so server!! below is reached
    // only when server is set.
    val server = if (given == null) LoopbackServer() else null
    val uri = given ?: server!!.url
    player.network.addHTTPInterceptor(object : HTTPInterceptor {
      override suspend fun onRequest(request: InterceptableHTTPRequest) {
        // The text is URL-encoded and appended after "?", so this holds only for request URLs
        // without a query, like the segment below.
        request.url = URL("${request.url}?CMCD=${URLEncoder.encode(text, "UTF-8")}")
      }
    })
    // a segment request of the core, through the player's network as the core's HTTP bridge makes it
    val segment = URL("$uri/live/segment-1.m4s")
    // The cast gives access to createInterceptableRequest. runBlocking waits for open, so the
    // status is known before it is printed.
    val response = runBlocking { (player.network as InterceptableNetwork).createInterceptableRequest("GET", segment, emptyMap()).open() }
    println("request GET $segment: status ${response.status}")
    // With a given URI nothing is read. Otherwise one request is taken, the server is closed, and
    // the query is decoded back to the text built above.
    server?.use { val got = it.take(); println("server got ${got.method} ${got.path}?${URLDecoder.decode(got.query, "UTF-8")}") }
  }
}
