/*
 * Supplies the failure message for setting the custom integer attribute a.
 */
package bo.app

class aj(val a: String) : Function0<Any> {
    override fun invoke(): Any =
        "Failed to set custom integer attribute $a."
}
