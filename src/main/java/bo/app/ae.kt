/*
 * Supplies the message that log level a came from a device system property.
 */
package bo.app

class ae(val a: String) : Function0<Any> {
    override fun invoke(): Any =
        "BrazeLogger log level set to $a via device system property. Note that subsequent calls to BrazeLogger.setLogLevel() will have no effect."
}
