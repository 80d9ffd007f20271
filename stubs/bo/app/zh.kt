// Stand-in for a Braze SDK log line (bo.app.zh).
package bo.app

class zh : Function0<Any> {
  override fun invoke(): Any = "Requesting immediate data flush."

  companion object {
    @JvmField
    val a = zh()
  }
}
