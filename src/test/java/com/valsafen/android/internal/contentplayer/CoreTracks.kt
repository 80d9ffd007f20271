package com.valsafen.android.internal.contentplayer

import com.valsafen.android.core.player.track.AudioQualityBridge
import com.valsafen.android.core.player.track.MediaTrackBridge
import com.valsafen.android.core.player.track.MediaTrackListBridge
import com.valsafen.android.core.player.track.QualityBridge
import com.valsafen.android.core.player.track.VideoQualityBridge
import java.lang.reflect.Proxy

/**
 * A plain object of the player's core behind a bridge interface: its getters answer the [values] of their property
 * (`getUid`, `isForced` -> "uid", "forced"), its setters change them, and its events listener is kept as
 * "eventsListener"; other calls do nothing.
 */
inline fun <reified T> coreObject(vararg values: Pair<String, Any?>): T = coreObject(mutableMapOf(*values))

inline fun <reified T> coreObject(properties: MutableMap<String, Any?>): T {
  // Each call is dispatched on the method name alone. Arguments and overloads are not told apart,
  // except that setters must take one argument.
  return T::class.java.cast(Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
    val property = method.name.replace(Regex("^(get|is|set)"), "").replaceFirstChar { it.lowercase() }
    when {
      // Equality and hash use identity, so proxies behave in sets and maps.
      method.name == "equals" -> proxy === args[0]
      method.name == "hashCode" -> System.identityHashCode(proxy)
      method.name == "toString" -> "$properties"
      // A setter stores its value and returns null, as a void or Unit method needs.
      method.name.startsWith("set") && args?.size == 1 -> properties.put(property, args[0]).let { null }
      properties.containsKey(property) -> properties[property]
      else -> mapOf(Boolean::class.javaPrimitiveType to false, Int::class.javaPrimitiveType to 0,
        Long::class.javaPrimitiveType to 0L, Double::class.javaPrimitiveType to 0.0)[method.returnType]
    }
  })
}

fun videoQuality(uid: Int, height: Int, bandwidth: Int): VideoQualityBridge =
  coreObject("uid" to uid, "id" to "${height}p", "label" to "${height}p", "height" to height, "width" to height * 16 / 9,
    "bandwidth" to bandwidth, "codecs" to "avc1.4d401f", "available" to true)

fun audioQuality(uid: Int, bandwidth: Int): AudioQualityBridge =
  coreObject("uid" to uid, "id" to "a$uid", "bandwidth" to bandwidth, "codecs" to "mp4a.40.2", "available" to true,
    "minAudioSamplingRate" to 44100, "maxAudioSamplingRate" to 48000)

/**
 * A media track of the core: a target quality it is given becomes its active quality at once, as the core switches at
 * the next segment; [commands] hears of each target.
 */
class CoreTrack(
  private val uid: Int,
  private val id: String,
  private val kind: String,
  private val language: String,
  private val qualities: List<QualityBridge>,
  private val commands: (String) -> Unit,
) : MediaTrackBridge {
  var listener: MediaTrackBridge.EventsListener? = null
  // Qualities must not be empty; first() throws on an empty list.
  private var activeQuality = qualities.first()
  private var targetQualities = emptyList<QualityBridge>()
  private var enabled = true

  override fun getActiveQuality() = activeQuality
  override fun getEnabled() = enabled
  override fun getId() = id
  override fun getKind() = kind
  override fun getLabel() = id
  override fun getLanguage() = language
  override fun getQualities() = qualities
  override fun getTargetQuality() = targetQualities
  override fun getUid() = uid
  override fun clearTargetQuality() = setTargetQualities(emptyList())
  override fun setEnabled(enabled: Boolean) {
    this.enabled = enabled
  }
  override fun setEventsListener(eventsListener: MediaTrackBridge.EventsListener) {
    listener = eventsListener
  }
  override fun setTargetQuality(quality: QualityBridge) = setTargetQualities(listOf(quality))
  override fun setTargetQualities(qualities: List<QualityBridge>) {
    // The message reads, for example, "setTargetQuality video [720p]".
    commands("setTargetQuality $id ${qualities.map { it.id }}")
    targetQualities = qualities
    listener?.onTargetQualityChange(qualities)
    // An empty target, as clearTargetQuality gives, keeps the active quality and sends no active
    // quality change.
    activeQuality = qualities.firstOrNull() ?: return
    listener?.onActiveQualityChange(activeQuality)
  }
}

/** A track list of the core; [add] tells its listener. */
class CoreTrackList : MediaTrackListBridge {
  private val tracks = mutableListOf<MediaTrackBridge>()
  private var listener: MediaTrackListBridge.EventsListener? = null

  fun add(track: MediaTrackBridge) {
    tracks.add(track)
    // Only tracks added after the listener is set are reported; earlier ones are not replayed.
    listener?.onAddTrack(track)
  }

  override fun getLength() = tracks.size
  override fun getItem(index: Int) = tracks[index]
  override fun setEventsListener(eventsListener: MediaTrackListBridge.EventsListener) {
    listener = eventsListener
  }
}
