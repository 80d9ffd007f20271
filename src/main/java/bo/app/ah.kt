/*
 * Asks a.c to build an event from string c and array b. If one results, it is published through
 * a.b as a FeedUpdatedEvent, and a null result publishes nothing.
 */
package bo.app

import com.braze.events.FeedUpdatedEvent

import org.json.JSONArray

class ah(
    val a: ih,
    val b: JSONArray,
    val c: String,
) : Function0<Unit> {

    override fun invoke() {
        val publisher = a.c

        val event = publisher.a(c, b)

        if (event != null) {
            (a.b as vw).b(FeedUpdatedEvent::class.java, event)
        }
    }
}
