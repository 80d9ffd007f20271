/*
 * Suspend block that calls a.a with b.a, b.c, c and d, then returns Unit.
 */
package bo.app

class ag0(
    val a: k10,
    val b: cg0,
    val c: g10,
    val d: Long,
) : suspend () -> Any {
    override suspend fun invoke(): Any {
        a.a(b.a, b.c, c, d)
        return Unit
    }
}
