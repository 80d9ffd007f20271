/*
 * Suspend block that returns z.b(null) from the Braze udm when h.z() is true, and an empty list
 * otherwise; udm must be a ci0.
 */
package bo.app

import com.braze.Braze

import kotlinx.coroutines.CoroutineScope

class a2(val a: Braze) : suspend (CoroutineScope) -> Any {
    override suspend fun invoke(scope: CoroutineScope): Any {
        return if ((a.udm as ci0).h.z()) {
            (a.udm as ci0).z.b(null)
        } else {
            emptyList<Any>()
        }
    }
}
