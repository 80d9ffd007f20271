/*
 * Supplies the failure message for removing the subscriber of class a, named by a.name.
 */
package bo.app

class a5(val a: Class<*>) : Function0<Any> {
    override fun invoke(): Any =
        "Failed to remove ${a.name} subscriber."
}
