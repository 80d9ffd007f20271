/*
 * Supplies the message for loading a whole bitmap when destination bounds are unset, with a shared
 * instance.
 */
package bo.app

class ad : Function0<Any> {
    override fun invoke(): Any =
        "Destination bounds unset. Loading entire bitmap into memory."

    companion object {
        @JvmField
        val a = ad()
    }
}
