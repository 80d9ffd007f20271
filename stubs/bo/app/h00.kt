// Stand-in for the Braze SDK's event logger interface (bo.app.h00).
package bo.app

interface h00 {
  fun a(event: ba)
}
