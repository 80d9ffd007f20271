/*
 * Checks the progressive player directly on Robolectric's MediaPlayer shadow: an HTTP MP3 is
 * fetched from a loopback server before the player prepares, muting holds the volume at zero, and
 * a rate set before preparation is applied at play. The create listener records each MediaPlayer
 * shadow, so tests inspect the last one the player made. Preparation finishes through work posted
 * to the main looper, so every test waits on that looper before it asserts anything.
 */
package com.valsafen.android.internal.contentplayer

import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Looper
import android.widget.FrameLayout
import be.telvazo.app.LoopbackServer
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.aspectratio.SurfaceRenderer
import com.valsafen.android.internal.lifecycle.LifeCycleRegistry
import com.valsafen.android.internal.network.InterceptableNetwork
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProgressivePlayerTest {
  private val app = RuntimeEnvironment.getApplication()
  private val server = LoopbackServer()
  private val looper = shadowOf(Looper.getMainLooper())
  private val mediaPlayers = mutableListOf<ShadowMediaPlayer>()

  /**
   * Runs before any test builds a player, so the create listener and media info provider are in
   * place when setSource makes its MediaPlayer.
   */
  init {
    AppContextHelper.getSingleTon().setContext(app)
    ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow: ShadowMediaPlayer -> mediaPlayers.add(shadow) }
    // Every data source reports a duration of 5 000 ms with no preparation delay, which the player
    // reports as a duration of 5.0 s.
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5_000, 0) }
  }

  /**
   * Closes the loopback server after each test.
   */
  @After
  fun stop() = server.close()

  private fun player() = ProgressivePlayer(app, InterceptableNetwork(), LifeCycleRegistry(), SurfaceRenderer(app, FrameLayout(app)))

  @Test
  fun anHttpMp3IsFetchedThroughTheDataSourceBeforeThePlayerPrepares() {
    server.respond = { 200 to "ID3-audio-frames-".repeat(50) }
    val player = player()
    val durations = mutableListOf<Double>()
    player.addEventListener(PlayerEventTypes.DURATIONCHANGE) { durations.add(player.duration) }
    player.setSource(SourceDescription(listOf(TypedSource(server.url + "/a.mp3", SourceType.MP3))), ValsaFenConfig(), null)
    // Polls up to 50 times. Each time it advances the clock 100 ms, then sleeps 50 ms of real time
    // so work from other threads can reach the looper. It stops once the player has enough data
    // and a duration change has been heard.
    for (attempt in 1..50) {
      looper.idleFor(Duration.ofMillis(100))
      if (player.readyState == ReadyState.HAVE_ENOUGH_DATA && durations.isNotEmpty()) break
      Thread.sleep(50)
    }
    // The server must have received the request for the MP3's path.
    assertEquals("/a.mp3", server.take().path)
    assertEquals(ReadyState.HAVE_ENOUGH_DATA, player.readyState)
    // Exactly one duration change, carrying the 5 000 ms of the media info as 5.0.
    assertEquals(listOf(5.0), durations)
  }

  @Test
  fun theVolumeStaysSilentWhileMuted() {
    val player = player()
    player.setSource(SourceDescription(listOf(TypedSource("/sdcard/Music/a.mp3", SourceType.MP3))), ValsaFenConfig(), null)
    // A local path needs no server. Waiting for the 5.0 duration means the file is prepared.
    awaitMain { player.duration == 5.0 }
    val mediaPlayer = mediaPlayers.last()
    // A volume set while muted must not reach the MediaPlayer. Unmuting then applies the 0.7 set
    // in the meantime.
    player.isMuted = true
    player.volume = 0.7
    assertEquals(0f, mediaPlayer.leftVolume)
    player.isMuted = false
    assertEquals(0.7f, mediaPlayer.leftVolume)
  }

  /**
   * Records the speed each setPlaybackParams call carries, so the test can read the rate the
   * player applied.
   */
  @Implements(MediaPlayer::class)
  class RateShadow : ShadowMediaPlayer() {
    var speed = 1f
    @Implementation
    protected fun setPlaybackParams(params: PlaybackParams) { speed = params.speed }
  }

  @Test
  @Config(shadows = [RateShadow::class])
  fun aRateSetBeforeTheFileIsPreparedIsTheOneItPlaysAt() {
    val player = player()
    player.setSource(SourceDescription(listOf(TypedSource("/sdcard/Music/a.mp3", SourceType.MP3))), ValsaFenConfig(), null)
    // The rate is set right after setSource, before the file is prepared. It must still be the
    // speed the MediaPlayer has once play is called.
    player.playbackRate = 1.5
    awaitMain { player.duration == 5.0 }
    player.play()
    assertEquals(1.5f, (mediaPlayers.last() as RateShadow).speed)
  }
}
