// Stand-in for the Braze SDK's single-location callback (bo.app.yd): hands the location to the location manager.
package bo.app

import android.location.Location

class yd(val a: BrazeLocationManager) : (Location) -> Unit {
  override fun invoke(location: Location) = a.a(location)
}
