/*
 * Supplies a fixed line of asterisks as message text, with one shared instance in a.
 */
package bo.app

class a8 : Function0<Any> {
    override fun invoke(): Any = "****************************************************"

    companion object {
        @JvmField
        val a = a8()
    }
}
