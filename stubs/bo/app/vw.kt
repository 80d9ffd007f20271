// Stand-in for the Braze SDK's event messenger (bo.app.vw): delivers a published event to the subscribers of its class.
package bo.app

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class vw {
  private val subscribers = ConcurrentHashMap<Class<*>, CopyOnWriteArrayList<(Any) -> Unit>>()

  fun <T : Any> subscribe(eventClass: Class<T>, subscriber: (T) -> Unit) {
    @Suppress("UNCHECKED_CAST")
    subscribers.getOrPut(eventClass) { CopyOnWriteArrayList() }.add(subscriber as (Any) -> Unit)
  }

  fun <T : Any> b(eventClass: Class<T>, event: T) {
    subscribers[eventClass]?.forEach { it(event) }
  }
}
