/*
 * Supplies the zip entry unpacking error message, reading a.element only when invoked, so later
 * changes to it appear.
 */
package bo.app

import kotlin.jvm.internal.Ref

class aj0(val a: Ref.ObjectRef<String>) : Function0<Any> {
    override fun invoke(): Any = "Error unpacking zipEntry ${a.element}"
}
