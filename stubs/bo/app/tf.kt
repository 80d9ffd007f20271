// Stand-in for the Braze SDK's event logger (bo.app.tf): records the events it is given, to be sent later.
package bo.app

import java.util.concurrent.CopyOnWriteArrayList

class tf : h00 {
  val events = CopyOnWriteArrayList<ba>()

  override fun a(event: ba) {
    events.add(event)
  }
}
