/*
 * Supplies the message for retrieving local asset path a for remote path b.
 */
package bo.app

class ae0(
    val a: String,
    val b: String,
) : Function0<Any> {
    override fun invoke(): Any =
        "Retrieving trigger local asset path '$a' from local storage for remote path '$b'"
}
