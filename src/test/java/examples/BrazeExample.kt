/*
 * Seeds the feature flags held under the Braze instance's udm from a JSON file and prints every
 * FeatureFlagsUpdatedEvent. It then invokes a series of bo.app objects one after another, printing
 * after each one the state that the following lines read. The steps share the single Braze
 * instance and its udm, so the flags added first are the ones later invocations see.
 */
package examples

import android.location.Location
import bo.app.FeedStorage
import bo.app.LocationApi
import bo.app.SessionCreatedEvent
import bo.app.a2
import bo.app.a20
import bo.app.a6
import bo.app.a7
import bo.app.a9
import bo.app.ah
import bo.app.ba
import bo.app.ai
import bo.app.ci
import bo.app.ci0
import bo.app.ih
import bo.app.tf
import bo.app.vw
import bo.app.w40
import com.braze.Braze
import com.braze.events.FeatureFlagsUpdatedEvent
import com.braze.events.FeedUpdatedEvent
import com.braze.models.FeatureFlag
import com.braze.models.inappmessage.InAppMessageBase
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

/**
 * Plays the Braze SDK's part: the stand-in Braze over the application, and each bo.app piece called once as the SDK
 * calls it. The feature flags the server would send come from the JSON array in the file named by -Dflags
 * (`[{"id": .., "enabled": .., "properties": {..}, "fts": ..}]`).
 */
@RunWith(RobolectricTestRunner::class)
class BrazeExample {
  @Test
  fun run() {
    ShadowLog.stream = System.out
    val app = RuntimeEnvironment.getApplication()
    val braze = Braze.getInstance(app)
    // The cast exposes the internal members used below. It throws if udm holds another type.
    val udm = braze.udm as ci0
    val flags = JSONArray(File(System.getProperty("flags")).readText())
    for (i in 0 until flags.length()) {
      val json = flags.getJSONObject(i)
      // With a null fallback, optString leaves fts null when the key is absent. id, enabled and
      // properties are required: getString, getBoolean and getJSONObject throw JSONException if
      // they are missing.
      udm.z.e.add(FeatureFlag(json.getString("id"), json.getBoolean("enabled"), json.getJSONObject("properties"), json.optString("fts", null)))
    }
    udm.k.subscribe(FeatureFlagsUpdatedEvent::class.java) { event ->
      println("published: ${event.featureFlags.map { "${it.id} enabled=${it.enabled} ${it.properties}" }}")
    }

    // The result is taken as a list, and each element is cast to FeatureFlag when it is printed.
    val refreshed = runBlocking { a2(braze).invoke(this) } as List<*>
    println("refresh: ${refreshed.map { (it as FeatureFlag).id }}")
    a7(braze).invoke()
    (refreshed.firstOrNull() as FeatureFlag?)?.let { println("impression: ${(a9(it).invoke() as ba).b}") }

    // The callback runs synchronously, before requestSingleLocationUpdate returns, with the same
    // fixed GPS fix every time.
    udm.y.b.a = object : LocationApi {
      override fun requestSingleLocationUpdate(callback: (Location) -> Unit) =
        callback(Location("gps").apply { latitude = 51.05; longitude = 3.72 })
    }
    a6(braze).invoke()
    println("location: ${udm.y.lastLocation?.let { "${it.latitude},${it.longitude}" }}")

    val logger = tf()
    // The logger is kept in a variable so the events it collected can be printed after the
    // invocation returns.
    runBlocking { a20("iam_extras", InAppMessageBase(mapOf("campaign" to "spring")), logger).invoke(this) }
    println("in-app message extras event: ${logger.events.map { "${it.a} ${it.b}" }}")

    val messenger = vw()
    messenger.subscribe(FeedUpdatedEvent::class.java) { println("feed update: ${it.userId} ${it.cards}") }
    // The subscriber is registered before the invocation, so any FeedUpdatedEvent published during
    // it is printed.
    ah(ih(messenger, FeedStorage("user-1")), JSONArray("""[{"id": "card-1"}]"""), "user-1").invoke()

    runBlocking { ai(ci(app)).invoke(this) }
    println("data flushes requested: ${braze.dataFlushes.get()}")

    // runCatching wraps each construction, so an exception for either sealed value prints its
    // message instead of ending the run.
    for (sealed in listOf(false, true)) {
      println("session created (sealed=$sealed): ${runCatching { SessionCreatedEvent(w40(sealed)) }.fold({ "ok" }, { it.message })}")
    }
  }
}
