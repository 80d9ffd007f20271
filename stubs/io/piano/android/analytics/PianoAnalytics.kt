// Stand-in for Piano Analytics (io.piano.android.analytics, entry class PianoAnalytics), which is not served.
// It delivers each event as an HTTP POST to the collect domain (an address with a scheme is used as it is) with the
// site id, the visitor id, the user and the event's properties, while audience measurement is opted in (or consent
// is not required).
package io.piano.android.analytics

import android.content.Context
import com.google.gson.Gson
import io.piano.android.analytics.model.Event
import io.piano.android.consents.PianoConsents
import io.piano.android.consents.models.ConsentMode
import io.piano.android.consents.models.Purpose
import android.util.Log
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.Executors

class PianoAnalytics private constructor(
  context: Context,
  private val configuration: Configuration,
  private val consents: PianoConsents,
) {
  val userStorage = UserStorage()
  val visitorId: String
  private val sender = Executors.newSingleThreadExecutor()

  init {
    val preferences = context.getSharedPreferences("piano-analytics", Context.MODE_PRIVATE)
    visitorId = preferences.getString("visitorId", null)
      ?: UUID.randomUUID().toString().also { preferences.edit().putString("visitorId", it).apply() }
  }

  fun sendEvents(vararg events: Event) {
    val mode = consents.mode(Purpose.AUDIENCE_MEASUREMENT)
    if (consents.configuration.requireConsent && mode != ConsentMode.OPT_IN) {
      return
    }
    val user = userStorage.currentUser
    val body = Gson().toJson(mapOf("events" to events.map { event ->
      mapOf("name" to event.name, "data" to event.properties.associate { it.name.key to it.value } +
        listOfNotNull(user?.let { "user_id" to it.id }, user?.category?.let { "user_category" to it }))
    }))
    val domain = configuration.collectDomain
    val base = if (domain.contains("://")) domain else "https://$domain"
    sender.execute {
      try {
        val connection = URL("$base/event?s=${configuration.site}&idclient=$visitorId").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toByteArray()) }
        connection.responseCode
        connection.disconnect()
      } catch (e: IOException) {
        Log.w("PianoAnalytics", "event not delivered: $e")
      }
    }
  }

  @JvmOverloads
  fun mediaHelper(contentId: String, sessionId: String = UUID.randomUUID().toString()) =
    MediaHelper(this, contentId, sessionId)

  companion object {
    @Volatile
    private var instance: PianoAnalytics? = null

    @JvmStatic
    fun init(context: Context, configuration: Configuration, consents: PianoConsents) =
      PianoAnalytics(context, configuration, consents).also { instance = it }

    @JvmStatic
    fun getInstance() = checkNotNull(instance) { "PianoAnalytics.init must be called first" }
  }
}
