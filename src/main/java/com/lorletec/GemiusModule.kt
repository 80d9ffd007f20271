/*
 * Exposes a React Native module named "Gemius" that forwards JavaScript calls to the Gemius SDK's
 * global config, audience and stream APIs. A player is built by PlayerFactory, bound to the
 * application context and kept in PlayerStore. The value returned by PlayerStore.store is resolved
 * to JavaScript, and later program and ad calls pass it back as playerToken to find that player,
 * so providePlayer must run before them. Each event call builds a fresh SDK data object from its
 * arguments plus fixed custom parameters from the companion constants. Text event types are mapped
 * to SDK event types by getCimEventType.
 */
package com.lorletec

import android.util.Log

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.gemius.sdk.Config
import com.gemius.sdk.audience.AudienceConfig
import com.gemius.sdk.audience.AudienceEvent
import com.gemius.sdk.audience.BaseEvent
import com.gemius.sdk.stream.AdData
import com.gemius.sdk.stream.EventAdData
import com.gemius.sdk.stream.EventProgramData
import com.gemius.sdk.stream.Player
import com.gemius.sdk.stream.ProgramData
import com.lorletec.player.PlayerFactory
import com.lorletec.player.PlayerStore

class GemiusModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  companion object {
    /**
     * Keys are custom or extra parameter names attached to SDK data; the VALUE_ constants are the
     * fixed values sent under some of them.
     */
    private const val KEY_VISIBILITY = "vis"
    private const val KEY_WHATSON_ID = "tv"
    private const val KEY_CIM_TAG = "st"
    private const val KEY_BRAND_AND_TITLE = "se"
    private const val KEY_CT = "ct"
    private const val KEY_CHANNEL = "channel"
    private const val KEY_LANGUAGE = "lan"
    private const val KEY_SECTION = "sectionID"

    /**
     * newProgram treats a duration equal to this as live, and still passes it unchanged to
     * setDuration.
     */
    private const val VALUE_DURATION_LIVE = -1
    private const val VALUE_CT = "ce/tv"
    private const val VALUE_VISIBILITY = "1"
    private const val VALUE_LANGUAGE = "NL"
  }

  /**
   * The factory only builds players; they are held in PlayerStore, not in this module.
   */
  private val playerFactory = PlayerFactory()

  override fun getName(): String {
    // JavaScript reaches this module under this name.
    return "Gemius"
  }

  @ReactMethod
  fun setAppInfo(appInfo: String, version: String) {
    Log.e(javaClass.simpleName, "--- setting application info ($appInfo) version ($version)")
    Config.setAppInfo(appInfo, version)
  }

  @ReactMethod
  fun setConsent(consent: Boolean) {
    Config.setUserTrackingEnabled(consent)
  }

  @ReactMethod
  fun providePlayer(
    playerId: String,
    url: String,
    projectId: String,
    resolution: String,
    promise: Promise
  ) {
    Log.e(javaClass.simpleName, "--- creating player playerId($playerId) url($url) projectId($projectId) resolution($resolution)")
    val player = playerFactory.create(playerId, url, projectId, resolution)
    // The context is set before the player is stored, so any later lookup by token returns a
    // player that already has it.
    player.setContext(reactApplicationContext)
    promise.resolve(PlayerStore.store(player))
  }

  @ReactMethod
  fun removePlayer(playerToken: String) {
    // Once removed, calls with this token find no player and do nothing.
    PlayerStore.remove(playerToken)
  }

  @ReactMethod
  fun clearPlayers() {
    PlayerStore.removeAll()
  }

  @ReactMethod
  fun initAudience(url: String, scriptIdentifier: String) {
    // Both settings go onto the SDK's shared singleton rather than onto an object owned by this
    // module.
    val ac = AudienceConfig.getSingleton()
    ac.setHitCollectorHost(url)
    ac.setScriptIdentifier(scriptIdentifier)
  }

  @ReactMethod
  fun newProgram(
    playerToken: String,
    videoUuid: String,
    title: String,
    programTitle: String,
    duration: Int,
    cimTag: String,
    whatsonId: String?,
    brand: String,
    volume: Int
  ) {

    val data = ProgramData()
    // Transmission type 2 for live streams, 1 otherwise
    data.setTransmissionType(if (duration == VALUE_DURATION_LIVE) 2 else 1)
    data.setName(title)
    data.setDuration(duration)
    data.setProgramType(ProgramData.ProgramType.VIDEO)
    data.setVolume(volume)
    data.addCustomParameter(KEY_CIM_TAG, cimTag)
    // Joins brand and programTitle with " - ", so "A" and "B" give "A - B"; the separate title
    // becomes the program name.
    data.addCustomParameter(KEY_BRAND_AND_TITLE, "$brand - $programTitle")
    data.addCustomParameter(KEY_CT, VALUE_CT)
    // The whatsonId parameter is omitted entirely when JavaScript passes null.
    if (whatsonId != null) {
      data.addCustomParameter(KEY_WHATSON_ID, whatsonId)
    }
    data.addCustomParameter(KEY_CHANNEL, brand)
    data.addCustomParameter(KEY_VISIBILITY, VALUE_VISIBILITY)

    val player = PlayerStore.getPlayer(playerToken)
    // An unknown or removed token yields null here, and the event is then silently dropped.
    player?.newProgram(videoUuid, data)
  }

  @ReactMethod
  fun programEvent(
    playerToken: String,
    videoUuid: String,
    offset: Int,
    type: String,
    autoplay: Boolean,
    volume: Int
  ) {
    val cimEventType = getCimEventType(type)
    val data = EventProgramData()
    // Autoplay is recorded only for PLAY, which also covers unrecognised type strings because of
    // the fallback in getCimEventType.
    if (cimEventType == Player.EventType.PLAY) {
      data.setAutoPlay(autoplay)
    }
    data.setVolume(volume)

    val player = PlayerStore.getPlayer(playerToken)
    player?.programEvent(videoUuid, offset, cimEventType, data)
  }

  @ReactMethod
  fun newAd(
    playerToken: String,
    adCreativeId: String,
    adDuration: Int,
    volume: Int
  ) {
    val data = AdData()
    data.setDuration(adDuration)
    // The ad type is always SPOT, and the ad is registered by adCreativeId alone, without a
    // videoUuid.
    data.setAdType(AdData.AdType.SPOT)
    data.setVolume(volume)
    data.addCustomParameter(KEY_VISIBILITY, VALUE_VISIBILITY)

    val player = PlayerStore.getPlayer(playerToken)
    player?.newAd(adCreativeId, data)
  }

  @ReactMethod
  fun adEvent(
    playerToken: String,
    videoUuid: String,
    adCreativeId: String,
    offset: Int,
    type: String,
    autoplay: Boolean,
    volume: Int,
    adDuration: Int,
    adPosition: Int,
    breakSize: Int
  ) {
    val cimEventType = getCimEventType(type)
    val data = EventAdData()
    if (cimEventType == Player.EventType.PLAY) {
      data.setAutoPlay(autoplay)
    }
    data.setVolume(volume)
    data.setAdDuration(adDuration)
    data.setAdPosition(adPosition)
    // Duration, position and break size are passed through unchecked.
    data.setBreakSize(breakSize)

    val player = PlayerStore.getPlayer(playerToken)
    player?.adEvent(videoUuid, adCreativeId, offset, cimEventType, data)
  }

  @ReactMethod
  fun pageViewEvent(section: String) {
    // Page views need no player; the event uses the application context and is sent straight away
    // with the section and a fixed language.
    val event = AudienceEvent(reactApplicationContext)
    event.setEventType(BaseEvent.EventType.FULL_PAGEVIEW)
    event.addExtraParameter(KEY_SECTION, section)
    event.addExtraParameter(KEY_LANGUAGE, VALUE_LANGUAGE)
    event.sendEvent()
  }

  private fun getCimEventType(type: String): Player.EventType {
    // Matching is exact and case-sensitive, so "play" or "STOP" falls through to PLAY.
    return when (type) {
      "VOLUME" -> Player.EventType.CHANGE_VOL
      "SEEKING" -> Player.EventType.SEEK
      "COMPLETION" -> Player.EventType.COMPLETE
      "PLAY" -> Player.EventType.PLAY
      "BREAK" -> Player.EventType.BREAK
      "CLOSE" -> Player.EventType.CLOSE
      "PAUSE" -> Player.EventType.PAUSE
      else -> Player.EventType.PLAY
    }
  }
}
