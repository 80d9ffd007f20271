/*
 * Supplies the message reporting the geofence request minimum time reset to a.
 */
package bo.app

class ac(val a: Int) : Function0<Any> {
    override fun invoke(): Any =
        "Min time since last geofence request reset via server configuration: $a."
}
