// Stand-in for the Braze SDK's event (bo.app.ba): a type, its data and the time in seconds. The last constructor
// argument is the default-argument mask of Kotlin's synthetic constructor: bit 4 means "time: now".
package bo.app

import org.json.JSONObject

class ba(val a: lx, val b: JSONObject, time: Double, defaults: Int) {
  val c = if (defaults and 4 != 0) System.currentTimeMillis() / 1000.0 else time

  companion object g {
    /** The custom event named by the input, with its properties; null for a blank name. */
    fun a(input: i9): ba? =
      if (input.a.isBlank()) null
      else ba(lx.CUSTOM_EVENT, JSONObject().put("n", input.a).put("p", JSONObject(input.b)), 0.0, 4)
  }
}
