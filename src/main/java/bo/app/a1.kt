/*
 * Supplies the failure message for setting the external id to a.
 */
package bo.app

class a1(val a: String) : Function0<Any> {
    override fun invoke(): Any =
        "Failed to set external id to: $a"
}
