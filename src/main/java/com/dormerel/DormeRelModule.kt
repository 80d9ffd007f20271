/*
 * Bridges React Native calls to the Piano Analytics SDK. `initialize` sets up the consents and
 * analytics singletons. The other methods reach those singletons through `getInstance`, so they
 * depend on `initialize` having run. Media tracking goes through one `MediaHelper` held in a
 * field: `startMediaSession` creates it, the media send methods forward to it, and
 * `stopMediaSession` sends a stop event and then clears it. Every event payload is first flattened
 * by `convertEventDataToProperties` into an array of `Property` values, which is spread into the
 * SDK call.
 */
package com.dormerel

import android.util.SparseLongArray
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableNativeMap
import io.piano.android.analytics.Configuration
import io.piano.android.analytics.MediaHelper
import io.piano.android.analytics.PianoAnalytics
import io.piano.android.analytics.model.Event
import io.piano.android.analytics.model.Property
import io.piano.android.analytics.model.PropertyName
import io.piano.android.analytics.model.User
import io.piano.android.consents.PianoConsents
import io.piano.android.consents.models.ConsentConfiguration
import io.piano.android.consents.models.ConsentMode
import io.piano.android.consents.models.Product
import io.piano.android.consents.models.Purpose
import java.io.IOException

class DormeRelModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  companion object {
    const val NAME = "DormeRel"
    // Heartbeat intervals shared by every media session
    private val heartBeat by lazy {
      SparseLongArray().apply {
        put(0, 5)
        put(1, 10)
        put(5, 60)
      }
    }
  }

  override fun getName(): String {
    return NAME
  }

  /**
   * Current media session: null before `startMediaSession` and after `stopMediaSession`. Every use
   * is null-safe, so media calls made with no open session do nothing. Starting a new session
   * replaces the old helper without sending a stop event for it.
   */
  private var mediaHelper: MediaHelper? = null

  @ReactMethod
  @Throws(IOException::class)
  fun initialize(collectDomain: String, siteId: Int) {
    val configuration = Configuration.Builder(collectDomain, siteId).build()
    // Consents are set up before analytics because `PianoAnalytics.init` takes the consents
    // instance as an argument.
    val consents = PianoConsents.init(reactApplicationContext, ConsentConfiguration(true))
    PianoAnalytics.init(reactApplicationContext, configuration, consents)
  }

  @ReactMethod
  fun getTrackingIds(promise: Promise) {
    val data = WritableNativeMap().apply {
      // Any of these values may be null, for instance `mediaSessionId` when no media session is
      // open.
      putString("mediaSessionId", mediaHelper?.sessionId)
      putString("userId", PianoAnalytics.getInstance().userStorage.currentUser?.id)
      putString("visitorId", PianoAnalytics.getInstance().visitorId)
    }
    promise.resolve(data)
  }

  @ReactMethod
  fun sendEvent(name: String, data: ReadableMap) {
    val event = Event.Builder(name).properties(*convertEventDataToProperties(data)).build()
    PianoAnalytics.getInstance().sendEvents(event)
  }

  @ReactMethod
  fun sendErrorMediaEvent(message: String, data: ReadableMap) {
    mediaHelper?.error(message, *convertEventDataToProperties(data))
  }

  @ReactMethod
  fun sendMediaEvent(name: String, position: Int, data: ReadableMap) {
    val properties = convertEventDataToProperties(data)
    // Known names map to dedicated helper methods, and only some of those receive `position`. Both
    // `av.rebuffer.start` and `av.buffer.start` go to `bufferStart`. Any other name, such as a
    // custom one, is sent through `track` without a position.
    when (name) {
      "av.subtitle.off" -> mediaHelper?.subtitleOff(*properties)
      "av.rebuffer.heartbeat" -> mediaHelper?.rebufferHeartbeat(*properties)
      "av.fullscreen.off" -> mediaHelper?.fullscreenOff(*properties)
      "av.quality" -> mediaHelper?.quality(*properties)
      "av.buffer.heartbeat" -> mediaHelper?.bufferHeartbeat(*properties)
      "av.subtitle.on" -> mediaHelper?.subtitleOn(*properties)
      "av.play" -> mediaHelper?.play(position, *properties)
      "av.fullscreen.on" -> mediaHelper?.fullscreenOn(*properties)
      "av.display" -> mediaHelper?.display(*properties)
      "av.ad.click" -> mediaHelper?.adClick(*properties)
      "av.close" -> mediaHelper?.close(*properties)
      "av.pause" -> mediaHelper?.playbackPaused(position, *properties)
      "av.share" -> mediaHelper?.share(*properties)
      "av.start" -> mediaHelper?.playbackStart(position, *properties)
      "av.ad.skip" -> mediaHelper?.adSkip(*properties)
      "av.seek.start" -> mediaHelper?.seekStart(position, *properties)
      "av.resume" -> mediaHelper?.playbackResumed(position, *properties)
      "av.volume" -> mediaHelper?.volume(*properties)
      "av.heartbeat" -> mediaHelper?.heartbeat(position, *properties)
      "av.rebuffer.start", "av.buffer.start" -> mediaHelper?.bufferStart(position, *properties)
      else -> mediaHelper?.track(name, *properties)
    }
  }

  @ReactMethod
  fun sendSeekMediaEvent(oldPosition: Int, newPosition: Int, data: ReadableMap) {
    val properties = convertEventDataToProperties(data)
    mediaHelper?.seek(oldPosition, newPosition, *properties)
  }

  @ReactMethod
  fun sendSpeedMediaEvent(speed: Double, data: ReadableMap) {
    // The rate is stored on the helper before the speed event is sent. With no open session, both
    // calls are skipped.
    mediaHelper?.setPlaybackSpeed(speed)
    val properties = convertEventDataToProperties(data)
    mediaHelper?.speed(*properties)
  }

  @ReactMethod
  fun setConsent(consent: Boolean) {
    PianoConsents.getInstance().set(
      Purpose.AUDIENCE_MEASUREMENT,
      if (consent) ConsentMode.OPT_IN else ConsentMode.OPT_OUT,
      Product.PA,
    )
  }

  @ReactMethod
  fun setUserId(userId: String?) {
    // A null `userId` clears the current user instead of setting one.
    PianoAnalytics.getInstance().userStorage.currentUser = userId?.let { User(it, null, true) }
  }

  @ReactMethod
  fun startMediaSession(contentId: String, mediaSessionId: String?, promise: Promise) {
    // A session ID supplied by JS is passed on to the SDK. Otherwise the one-argument overload is
    // used, and the SDK's own ID is returned through the promise.
    val helper = mediaSessionId?.let {
      PianoAnalytics.getInstance().mediaHelper(contentId, mediaSessionId)
    } ?: PianoAnalytics.getInstance().mediaHelper(contentId)
    // The same shared interval map is applied to both the normal and the buffer heartbeat.
    helper.setHeartbeat(heartBeat)
    helper.setBufferHeartbeat(heartBeat)
    mediaHelper = helper
    promise.resolve(helper.sessionId)
  }

  @ReactMethod
  fun stopMediaSession(position: Int, data: ReadableMap) {
    val properties = convertEventDataToProperties(data)
    mediaHelper?.playbackStopped(position, *properties)
    // Clearing the field after the stop event makes later media calls no-ops until a new session
    // starts.
    mediaHelper = null
  }

  /**
   * Walks the map in iterator order and builds one `Property` per supported entry, keyed by the
   * entry's name.
   */
  private fun convertEventDataToProperties(data: ReadableMap): Array<Property> {
    val properties = mutableListOf<Property>()
    data.entryIterator.forEach {
      val property = when (data.getType(it.key)) {
        ReadableType.Boolean -> Property(
          name = PropertyName(it.key),
          value = data.getBoolean(it.key)
        )
        // Bridge numbers arrive as doubles. Whole values become `Int`, so 3.0 is sent as 3 while
        // 2.5 stays 2.5. A whole value outside `Int` range is clamped by `toInt`, so 1e10 becomes
        // 2147483647.
        ReadableType.Number -> data.getDouble(it.key).let { value ->
          if (value % 1.0 == 0.0) Property(name = PropertyName(it.key), value = value.toInt())
          else Property(name = PropertyName(it.key), value = value)
        }
        // A null string yields no property. Entries of type Null, Map or Array also fall to the
        // `else` branch and are dropped rather than failing the event.
        ReadableType.String -> data.getString(it.key)
          ?.let { value -> Property(name = PropertyName(it.key), value = value) }
        else -> null
      }
      property?.let {
        properties.add(property)
      }
    }
    return properties.toTypedArray()
  }

}
