// Stand-in for the Braze SDK's session (bo.app.w40); d() tells whether it is sealed (ended).
package bo.app

class w40(private val sealed: Boolean) {
  fun d() = sealed
}
