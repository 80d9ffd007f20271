/*
 * Suspend block that waits ci.n milliseconds and logs. It then asks the Braze instance for the
 * context b.a to flush data immediately, and returns Unit.
 */
package bo.app

import com.braze.Braze
import com.braze.support.BrazeLogger.brazelog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class ai(val b: ci) : suspend (CoroutineScope) -> Any {
    override suspend fun invoke(scope: CoroutineScope): Any {
        delay(ci.n)
        ci.m.brazelog { zh.a.invoke() }
        Braze.getInstance(b.a).requestImmediateDataFlush()
        return Unit
    }
}
