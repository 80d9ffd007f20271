/*
 * Requests a single location update from provider.a with a yd callback, and skips it when
 * provider.a is null.
 */
package bo.app

import com.braze.Braze

class a6(val a: Braze) : () -> Unit {
    override fun invoke() {
        val manager = (a.udm as ci0).y
        val provider = manager.b
        val callback = yd(manager)
        provider.a?.requestSingleLocationUpdate(callback)
    }
}
