/*
 * Logs first. When h.z() is true and z.f is set, it publishes a FeatureFlagsUpdatedEvent of copied
 * flags through z.b. When h.z() is false, it posts a new iy through k instead, and when z.f is
 * unset nothing is published.
 */
package bo.app

import com.braze.Braze
import com.braze.events.FeatureFlagsUpdatedEvent
import com.braze.support.BrazeLogger.brazelog

class a7(val a: Braze) : Function0<Unit> {
    override fun invoke() {
        a.brazelog { z6.a.invoke() }
        if ((a.udm as ci0).h.z()) {
            val z = (a.udm as ci0).z
            if (z.f.get()) {
                // Publish deep copies of the current flags
                val list = z.e.map { it.deepcopy() }
                val event = FeatureFlagsUpdatedEvent(list)
                (z.b as vw).b(FeatureFlagsUpdatedEvent::class.java, event)
            }
        } else {
            (a.udm as ci0).k.b(iy::class.java, iy())
        }
    }
}
