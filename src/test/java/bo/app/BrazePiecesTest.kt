/*
 * Robolectric tests that drive Braze SDK internals through the instance's udm, cast to ci0. The
 * first test seeds a feature flag straight into a store and checks what gets published before and
 * after a refresh, that published flags are copies, the impression event built from a copy, and
 * the behaviour with flags disabled. The second runs several task lambdas and checks their effects
 * on location, custom events, feed updates, data flushes and triggered actions, plus two log
 * strings. The third checks that SessionCreatedEvent accepts only unsealed sessions.
 */
package bo.app

import android.location.Location
import com.braze.Braze
import com.braze.events.FeatureFlagsUpdatedEvent
import com.braze.events.FeedUpdatedEvent
import com.braze.models.FeatureFlag
import com.braze.models.inappmessage.InAppMessageBase
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.system.measureTimeMillis

@RunWith(RobolectricTestRunner::class)
class BrazePiecesTest {
  private val app = RuntimeEnvironment.getApplication()
  private val braze = Braze.getInstance(app)
  /**
   * The cast exposes the fields the tests seed and read.
   */
  private val udm = braze.udm as ci0

  @Test
  fun featureFlagsAreRefreshedPublishedAsDeepCopiesAndTrackedByImpression() {
    val flag = FeatureFlag("dark_mode", true, JSONObject().put("theme", "night"), "tracking-1")
    // The flag is added to the store directly, so no network refresh takes place.
    udm.z.e.add(flag)
    val published = mutableListOf<Any>()
    udm.k.subscribe(FeatureFlagsUpdatedEvent::class.java) { published.add(it) }
    udm.k.subscribe(iy::class.java) { published.add(it) }

    a7(braze).invoke()
    // The test expects nothing to be published before the a2 call returns the seeded flag. After
    // it, the next a7 call publishes exactly one FeatureFlagsUpdatedEvent.
    assertEquals("nothing is published before a refresh", 0, published.size)
    assertEquals(listOf(flag), runBlocking { a2(braze).invoke(this) })
    a7(braze).invoke()
    val copy = (published.single() as FeatureFlagsUpdatedEvent).featureFlags.single()
    assertNotSame(flag, copy)
    // Both the flag and its properties JSON must be new objects, not the stored ones.
    assertNotSame(flag.properties, copy.properties)
    assertEquals("dark_mode" to "night", copy.id to copy.properties.getString("theme"))

    val impression = a9(copy).invoke() as ba
    assertEquals(lx.FEATURE_FLAG_IMPRESSION_EVENT, impression.a)
    // The exact string comparison fixes both the keys fid and fts and their order.
    assertEquals("""{"fid":"dark_mode","fts":"tracking-1"}""", impression.b.toString())
    // The timestamp is in seconds and must fall within 5 s of now.
    assertTrue(Math.abs(impression.c - System.currentTimeMillis() / 1000.0) < 5)

    udm.h.featureFlagsEnabled = false
    try {
      assertEquals(emptyList<Any>(), runBlocking { a2(braze).invoke(this) })
      a7(braze).invoke()
      assertTrue(published.last() is iy)
    } finally {
      udm.h.featureFlagsEnabled = true
      udm.z.e.clear()
    }
  }

  @Test
  fun locationExtrasFeedFlushAndTriggeredActionTasksReachTheirManagers() {
    // The first call runs before any location API is set and must not fail. After the API is set,
    // the call must make exactly one request.
    a6(braze).invoke()
    val requests = mutableListOf<(Location) -> Unit>()
    udm.y.b.a = object : LocationApi {
      override fun requestSingleLocationUpdate(callback: (Location) -> Unit) {
        requests.add(callback)
      }
    }
    a6(braze).invoke()
    val location = Location("gps").apply { latitude = 51.05; longitude = 3.72 }
    requests.single().invoke(location)
    assertSame(location, udm.y.lastLocation)

    val logger = tf()
    val message = InAppMessageBase(mapOf("campaign" to "spring"))
    runBlocking {
      a20("iam_extras", message, logger).invoke(this)
      // A blank name must log nothing, so only the iam_extras event is recorded.
      a20(" ", message, logger).invoke(this)
    }
    val extras = logger.events.single()
    assertEquals(lx.CUSTOM_EVENT, extras.a)
    assertEquals("""{"n":"iam_extras","p":{"campaign":"spring"}}""", extras.b.toString())

    val messenger = vw()
    val feeds = mutableListOf<FeedUpdatedEvent>()
    messenger.subscribe(FeedUpdatedEvent::class.java) { feeds.add(it) }
    val cards = JSONArray().put(JSONObject().put("id", "card-1"))
    // A feed for user-2 against storage for user-1 must publish nothing. Only the matching user's
    // card arrives.
    ah(ih(messenger, FeedStorage("user-1")), cards, "user-2").invoke()
    ah(ih(messenger, FeedStorage("user-1")), cards, "user-1").invoke()
    assertEquals(listOf("user-1" to "card-1"), feeds.map { it.userId to it.cards.single().getString("id") })

    val flushes = braze.dataFlushes.get()
    val elapsed = measureTimeMillis { runBlocking { ai(ci(app)).invoke(this) } }
    // The flush task must take at least ci.n ms and raise the flush count by exactly one.
    assertTrue(elapsed >= ci.n)
    assertEquals(flushes + 1, braze.dataFlushes.get())

    val triggers = k10()
    val action = cg0("action-1", 0, JSONObject().put("type", "inapp"))
    runBlocking { ag0(triggers, action, g10("purchase"), 30).invoke() }
    val performed = triggers.performed.single()
    // 30 is compared as 30L, so minimumTimeSinceLastTrigger is expected to be a Long.
    assertEquals(listOf("action-1", "inapp", "purchase", 30L),
      listOf(performed.actionId, performed.data.getString("type"), performed.event.a, performed.minimumTimeSinceLastTrigger))

    assertEquals("Failed to set external id to: ext-1", a1("ext-1").invoke())
    assertEquals("Braze SDK Initializing", a0.a.invoke())
  }

  @Test
  fun sessionCreatedEventsRefuseSealedSessions() {
    assertNull(runCatching { SessionCreatedEvent(w40(false)) }.exceptionOrNull())
    // Building the event with an unsealed session must not throw. A sealed one must throw
    // IllegalArgumentException with exactly this message.
    val error = assertThrows(IllegalArgumentException::class.java) { SessionCreatedEvent(w40(true)) }
    assertEquals("Session created events cannot be created with already sealed sessions.", error.message)
  }
}
