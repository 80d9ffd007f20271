/*
 * When invoked, builds the unlocked-cache confirmation message from a and b.
 */
package bo.app

class a(val a: Any?, val b: Boolean) :
    Function0<Any> {
    override fun invoke(): Any =
        "Tried to confirm outboundObject [$a] with success [$b], but the cache wasn't locked, so not doing anything."
}
