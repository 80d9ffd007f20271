/*
 * Suspend block that builds an i9 from a and the message's extras and passes it to ba.g.a. Any
 * non-null result goes to c's a method, and it always returns Unit.
 */
package bo.app

import com.braze.models.inappmessage.InAppMessageBase

import kotlinx.coroutines.CoroutineScope

class a20(
    val a: String,
    val b: InAppMessageBase,
    val c: h00,
) : suspend (CoroutineScope) -> Any {
    override suspend fun invoke(scope: CoroutineScope): Any {
        val result = ba.g.a(i9(a, b.messageExtras))
        if (result != null) {
            (c as tf).a(result)
        }
        return Unit
    }
}
