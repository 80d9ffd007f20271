/*
 * Supplies the message that geofences stay off without fine location permission, with a shared
 * instance in a.
 */
package bo.app

class ab : Function0<Any> {
    override fun invoke(): Any =
        "Fine grained location permissions not found. Geofences not enabled."

    companion object {
        @JvmField
        val a = ab()
    }
}
