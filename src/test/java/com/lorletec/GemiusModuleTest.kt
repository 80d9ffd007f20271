/*
 * Checks the hits the Gemius module sends to a loopback server. Each hit is a GET on /hit, and
 * nextHit decodes its query into a map. Page views go to the script set by initAudience, and
 * player calls name the token that providePlayer resolved. Teardown turns consent back on and
 * clears the players before closing the server.
 */
package com.lorletec

import be.telvazo.app.LoopbackServer
import be.telvazo.app.RecordingPromise
import be.telvazo.app.appModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
class GemiusModuleTest {
  private val server = LoopbackServer()
  private val module = appModule<GemiusModule>("Gemius")

  @After
  fun stop() {
    module.setConsent(true)
    module.clearPlayers()
    server.close()
  }

  /** The parameters of the next hit the server receives (the app info only when asked for). */
  private fun nextHit(appInfo: Boolean = false): Map<String, String> {
    val request = server.take()
    assertEquals("/hit", request.path)
    // A pair without '=' keeps its whole text as both key and value, because substringBefore and
    // substringAfter return the whole string when the delimiter is missing.
    return request.query!!.split('&').associate {
      URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }.filterKeys { appInfo || it !in setOf("appName", "appVersion") }
  }

  @Test
  fun pageViewsAreCountedForTheScriptWithTheAppInfoOnlyWithConsent() {
    module.setAppInfo("Telvazo", "5.2.0")
    module.initAudience(server.url, "script-1")
    // The opted-out page view is not sent, so the first hit is home.
    module.setConsent(false)
    module.pageViewEvent("without-consent")
    module.setConsent(true)
    module.pageViewEvent("home")

    assertEquals(
      mapOf(
        "id" to "script-1", "et" to "FULL_PAGEVIEW", "sectionID" to "home", "lan" to "NL",
        "appName" to "Telvazo", "appVersion" to "5.2.0",
      ),
      nextHit(appInfo = true)
    )
  }

  @Test
  fun playersReportProgramsAdsAndTheirEventsByToken() {
    val token = RecordingPromise().also { module.providePlayer("player-1", server.url, "project-1", "1920x1080", it) }
      .await().resolved as String
    val other = RecordingPromise().also { module.providePlayer("player-2", server.url, "project-1", "640x360", it) }
      .await().resolved as String
    // Each player gets its own token, and later calls are routed by it.
    assertFalse(token == other)

    // Duration -1 is sent as transmissionType 2 along with the tv id. se joins the channel and the
    // program type with a dash, and ct is fixed.
    module.newProgram(token, "uuid-1", "Journaal 19u", "Journaal", -1, "cim-1", "wo-1", "Telvazo", 80)
    // A positive duration, here 5400, gives transmissionType 1, and the null tv id is left out.
    module.newProgram(token, "uuid-2", "Film", "Film", 5400, "cim-2", null, "Telvazo", 80)
    module.programEvent(token, "uuid-2", 12, "PAUSE", true, 70)
    module.programEvent(token, "uuid-2", 13, "PLAY", true, 70)
    // autoPlay is sent only with PLAY events. The unknown SOMETHING goes out as PLAY with autoPlay
    // false.
    module.programEvent(token, "uuid-2", 14, "SOMETHING", false, 70)
    // An unknown token sends nothing, so the next hit taken is newAd.
    module.programEvent("unknown-token", "uuid-2", 15, "PLAY", true, 70)
    module.newAd(other, "ad-1", 20, 60)
    // VOLUME is sent as CHANGE_VOL, and the ad event carries no autoPlay even though true is
    // passed.
    module.adEvent(other, "uuid-2", "ad-1", 3, "VOLUME", true, 60, 20, 1, 2)

    assertEquals(
      mapOf(
        "player" to "player-1", "project" to "project-1", "resolution" to "1920x1080", "call" to "newProgram",
        "program" to "uuid-1", "transmissionType" to "2", "name" to "Journaal 19u", "duration" to "-1",
        "programType" to "VIDEO", "volume" to "80", "st" to "cim-1", "se" to "Telvazo - Journaal", "ct" to "ce/tv",
        "tv" to "wo-1", "channel" to "Telvazo", "vis" to "1",
      ),
      nextHit()
    )
    val vod = nextHit()
    assertEquals("1" to "5400", vod["transmissionType"] to vod["duration"])
    assertFalse(vod.containsKey("tv"))
    val pause = nextHit()
    assertEquals(listOf("programEvent", "uuid-2", "12", "PAUSE", "70"), listOf("call", "program", "offset", "event", "volume").map { pause[it] })
    assertFalse(pause.containsKey("autoPlay"))
    assertEquals("PLAY" to "true", nextHit().let { it["event"] to it["autoPlay"] })
    assertEquals("PLAY" to "false", nextHit().let { it["event"] to it["autoPlay"] })
    assertEquals(
      mapOf(
        "player" to "player-2", "project" to "project-1", "resolution" to "640x360", "call" to "newAd", "ad" to "ad-1",
        "duration" to "20", "adType" to "SPOT", "volume" to "60", "vis" to "1",
      ),
      nextHit()
    )
    val adEvent = nextHit()
    assertEquals(
      listOf("adEvent", "uuid-2", "ad-1", "3", "CHANGE_VOL", "20", "1", "2"),
      listOf("call", "program", "ad", "offset", "event", "adDuration", "adPosition", "breakSize").map { adEvent[it] }
    )
    assertFalse(adEvent.containsKey("autoPlay"))

    // After removePlayer that token's events are silent, while the other player's still go out.
    module.removePlayer(token)
    module.programEvent(token, "uuid-2", 16, "CLOSE", false, 70)
    module.programEvent(other, "uuid-2", 17, "CLOSE", false, 70)
    assertEquals("player-2" to "CLOSE", nextHit().let { it["player"] to it["event"] })
    module.clearPlayers()
    // After clearPlayers the other token's COMPLETION is not sent either, so the next hit taken is
    // a page view.
    module.programEvent(other, "uuid-2", 18, "COMPLETION", false, 70)
    module.pageViewEvent("after-clear")
    module.initAudience(server.url, "script-1")
    module.pageViewEvent("after-clear")
    assertEquals("after-clear", nextHit()["sectionID"])
  }
}
