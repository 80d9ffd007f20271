// Part of the Braze SDK stand-in: the feature-flag manager. It holds the flags (e) the server sent, whether they have
// been refreshed (f), and the messenger it publishes on (b); b(...) refreshes and returns the flags.
package bo.app

import com.braze.models.FeatureFlag
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

class FeatureFlagManager(val b: Any) {
  val e = CopyOnWriteArrayList<FeatureFlag>()
  val f = AtomicBoolean(false)

  fun b(request: Any?): List<FeatureFlag> {
    f.set(true)
    return e.toList()
  }
}
