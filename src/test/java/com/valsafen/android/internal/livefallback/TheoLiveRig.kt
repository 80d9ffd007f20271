package com.valsafen.android.internal.livefallback

import android.os.Looper
import be.telvazo.app.LoopbackServer
import com.tns.Runtime
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.theolive.TheoLiveEvent
import com.valsafen.android.api.event.player.theolive.TheoLiveEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.theolive.TheoLiveSource
import com.valsafen.android.core.sbggen.player.CoreContentPlayerBridge
import com.valsafen.android.internal.contentplayer.CorePart
import com.valsafen.android.internal.contentplayer.ValsaFenImpl
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Collections

/**
 * A THEOlive server on the loopback address (`valsafen.theolive.uri`, and the player's reports) answering
 * `/channels/<id>` with [channels] (status and body), and a player (ValsaFenImpl) whose core's part is the last [core]
 * made; [log] hears each THEOlive event (`theolive <type> [channel]`), player error and core command.
 */
class TheoLiveRig(config: ValsaFenConfig = ValsaFenConfig(), private val log: (String) -> Unit) : AutoCloseable {
  val server = LoopbackServer()
  /**
   * Synchronized, because the server thread adds requests while the test thread reads them.
   */
  val requests: MutableList<LoopbackServer.Request> = Collections.synchronizedList(mutableListOf())
  val channels = mutableMapOf<String, Pair<Int, String>>()
  val looper = shadowOf(Looper.getMainLooper())
  lateinit var core: CorePart
  val player: ValsaFenImpl

  init {
    // The THEOlive and analytics endpoints all point at the loopback server; close clears the same
    // properties.
    listOf("valsafen.theolive.uri", "valsafen.analytics.uri", "valsafen.analytics.fallbackUri").forEach { System.setProperty(it, server.url) }
    // Every request is recorded. A channel path answers its entry in channels, and anything else,
    // such as an analytics post, gets 200 with an empty object.
    server.respond = { request -> requests.add(request); channels[request.path.substringAfter("/channels/")] ?: (200 to "{}") }
    // Each core content player the player makes becomes a CorePart that logs its commands; core
    // holds the last one made.
    Runtime.register(CoreContentPlayerBridge::class.java) { CorePart({ log("core $it") }).also { core = it } }
    player = ValsaFenImpl(RuntimeEnvironment.getApplication(), config)
    // Listens to every THEOlive event type by reflection; events without getChannelId log only
    // their type.
    for (field in TheoLiveEventTypes::class.java.fields) {
      @Suppress("UNCHECKED_CAST")
      player.theoLive.addEventListener(field.get(null) as EventType<TheoLiveEvent<*>>) { event ->
        log("theolive ${field.name.lowercase()}" + runCatching { " " + event.javaClass.getMethod("getChannelId").invoke(event) }.getOrDefault(""))
      }
    }
    player.addEventListener(PlayerEventTypes.ERROR) { log("error ${it.errorObject.code}: ${it.errorObject.message}") }
  }

  // An endpoint on this device: the default licence lets local streams play, and refuses web ones on other hosts
  fun endpoint(path: String, type: String, weight: Int? = null) =
    """{"src":"/sdcard/live/$path","type":"$type"${weight?.let { ",\"weight\":$it" } ?: ""}}"""

  fun live(id: String, vararg endpoints: String) {
    channels[id] = 200 to """{"id":"$id","name":"Demo","mode":"live","endpoints":[${endpoints.joinToString(",")}],"insights":{"enabled":true}}"""
  }

  /** The channel is set on the player; the main looper runs until [done] (at most 5 s). */
  fun play(id: String, done: () -> Boolean) {
    player.setSource(SourceDescription(listOf(TheoLiveSource(id))))
    until(done)
  }

  fun until(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5_000
    // This stops when done holds or after 5 s, without failing; the last idle runs whatever the
    // final step posted.
    while (!done() && System.currentTimeMillis() < end) {
      looper.idle()
      Thread.sleep(10)
    }
    looper.idle()
  }

  /** The analytics posts the server got. */
  fun posts() = requests.filter { it.path == "/analytics" }.map { it.json() }

  /** Runs the main looper, its clock a second further each time, until the server got [count] analytics posts. */
  fun untilPosts(count: Int) = until {
    // Advancing the clock lets timed analytics posts fire.
    looper.idleFor(Duration.ofSeconds(1))
    posts().size >= count
  }

  override fun close() {
    // This undoes everything init set up: the core registration, the properties and the server.
    Runtime.unregister(CoreContentPlayerBridge::class.java)
    listOf("valsafen.theolive.uri", "valsafen.analytics.uri", "valsafen.analytics.fallbackUri").forEach(System::clearProperty)
    server.close()
  }
}
