// Stand-in for a Braze SDK log line (bo.app.z6).
package bo.app

class z6 : Function0<Any> {
  override fun invoke(): Any = "Publishing cached feature flags."

  companion object {
    @JvmField
    val a = z6()
  }
}
