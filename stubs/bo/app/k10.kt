// Stand-in for the Braze SDK's trigger manager (bo.app.k10): performs a triggered action, keeping what it performed.
package bo.app

import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

class k10 {
  class Performed(val actionId: String, val data: JSONObject, val event: g10, val minimumTimeSinceLastTrigger: Long)

  val performed = CopyOnWriteArrayList<Performed>()

  fun a(actionId: String, data: JSONObject, event: g10, minimumTimeSinceLastTrigger: Long) {
    performed.add(Performed(actionId, data, event, minimumTimeSinceLastTrigger))
  }
}
