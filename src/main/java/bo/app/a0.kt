/*
 * Supplies the SDK initializing message, with one shared instance in a.
 */
package bo.app

class a0 : Function0<Any> {
    override fun invoke(): Any = "Braze SDK Initializing"

    companion object {
        @JvmField
        val a = a0()
    }
}
