package com.valsafen.android.internal.ads

import android.net.Uri
import android.os.Looper
import be.telvazo.app.LoopbackServer
import com.google.ads.interactivemedia.v3.api.AdError
import com.tns.Runtime
import com.valsafen.android.api.Integration
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.wrapper.AdEventDispatcher
import com.valsafen.android.api.ads.wrapper.AdsApiWrapper
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.ads.AdBreakEvent
import com.valsafen.android.api.event.ads.AdsEvent
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.api.event.ads.SingleAdEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.core.sbggen.player.CoreContentPlayerBridge
import com.valsafen.android.internal.contentplayer.CorePart
import com.valsafen.android.internal.contentplayer.ValsaFenImpl
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * A player (ValsaFenImpl) with Google IMA's or DAI's integration added as an app adds it, and an AdsApiWrapper of it
 * whose dispatcher is the app's; a loopback server (the DAI stream server, the player's reports) answers each path
 * with [answers]. [events] keeps the player's ad events (`ads AD_BEGIN ad-1`), those reaching the app's dispatcher
 * (`app STARTED ad-1`) and the player's play, pause and ended; [log] hears each with the player's time.
 */
class AdsRig(dai: Boolean = false, private val log: (String) -> Unit = {}) : AutoCloseable {
  val server = LoopbackServer()
  val answers = mutableMapOf<String, Pair<Int, String>>()
  val looper = shadowOf(Looper.getMainLooper())
  val events = mutableListOf<String>()
  val player: ValsaFenImpl
  val integration: Integration
  val wrapper: AdsApiWrapper

  init {
    listOf("valsafen.analytics.uri", "valsafen.analytics.fallbackUri", "ima.dai.server").forEach { System.setProperty(it, server.url) }
    server.respond = { answers[it.path] ?: (404 to "") }
    Runtime.register(CoreContentPlayerBridge::class.java) { CorePart() }
    player = ValsaFenImpl(RuntimeEnvironment.getApplication(), ValsaFenConfig())
    integration = if (dai) player.createGoogleDaiIntegration() else player.createGoogleImaIntegration()
    player.addIntegration(integration)
    wrapper = AdsApiWrapper.create(player, object : AdEventDispatcher {
      override fun dispatchAdEvent(type: EventType<*>, ad: Ad?, adData: Map<String, Any?>?, error: AdError?) =
        record("app $type ${ad?.id ?: ""}${error?.let { " ${it.message}" } ?: ""}")

      override fun dispatchAdBreakEvent(type: EventType<*>, adBreak: AdBreak?, adData: Map<String, Any?>?, error: AdError?) =
        record("app $type break at ${adBreak?.timeOffset} s")
    }, integration)
    for (field in AdsEventTypes::class.java.fields) {
      @Suppress("UNCHECKED_CAST")
      player.ads.addEventListener(field.get(null) as EventType<AdsEvent<*>>) { event ->
        record("ads ${field.name} " + ((event as? SingleAdEvent<*>)?.ad?.id ?: (event as? AdBreakEvent<*>)?.adBreak?.let { "break at ${it.timeOffset} s" } ?: ""))
      }
    }
    player.addEventListener(PlayerEventTypes.PLAY) { record("player play") }
    player.addEventListener(PlayerEventTypes.PAUSE) { record("player pause") }
    player.addEventListener(PlayerEventTypes.ENDED) { record("player ended") }
  }

  private fun record(event: String) {
    events += event.trim()
    log("t=${"%.1f".format(player.currentTime)} ${event.trim()}")
  }

  /** Robolectric's MediaPlayer plays [src] as [ms] of media. */
  fun media(src: String, ms: Int) = src.also {
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(it), null), ShadowMediaPlayer.MediaInfo(ms, 0))
  }

  /** A VAST answer at [path] of inline linear ads (id to seconds, media files of that length), skippable after [skip]. */
  fun vast(path: String, vararg ads: Pair<String, Int>, skip: String? = null) {
    answers[path] = 200 to ads.joinToString("", "<VAST version=\"3.0\">", "</VAST>") { (id, s) ->
      """<Ad id="$id"><InLine><AdSystem>Telvazo</AdSystem><Creatives><Creative id="c-$id"><Linear${skip?.let { " skipoffset=\"$it\"" } ?: ""}>""" +
        """<Duration>00:00:0$s</Duration><MediaFiles><MediaFile type="video/mp4">${media("${server.url}/$id.mp4", s * 1000)}</MediaFile>""" +
        "</MediaFiles></Linear></Creative></Creatives></InLine></Ad>"
    }
  }

  /** Sets a local file of [ms] as the player's source. */
  fun setFile(ms: Int) = player.setSource(SourceDescription(listOf(TypedSource(media("/sdcard/Movies/a.mp4", ms), SourceType.MP4))))

  /** Runs the main looper [steps] times 200 ms further, each time letting the file players' progress timers tick. */
  fun run(steps: Int) = repeat(steps) {
    looper.idleFor(Duration.ofMillis(200))
    Thread.sleep(220)
    looper.idle()
  }

  /** Runs the main looper as [run] does until an event holding [event] was recorded (at most 15 s of its clock). */
  fun runUntil(event: String) {
    for (step in 1..75) if (events.any { event in it }) return else run(1)
    throw AssertionError("no $event in $events")
  }

  override fun close() {
    wrapper.release()
    player.destroy()
    Runtime.unregister(CoreContentPlayerBridge::class.java)
    listOf("valsafen.analytics.uri", "valsafen.analytics.fallbackUri", "ima.dai.server").forEach { System.clearProperty(it) }
    server.close()
  }
}
