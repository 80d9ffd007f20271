// Part of the Braze SDK stand-in: the location manager (b: its provider), which keeps the last location it is given.
// The provider's location API (a) is the device's, null while location is not available.
package bo.app

import android.location.Location

class BrazeLocationManager(val b: LocationProvider) {
  @Volatile
  var lastLocation: Location? = null

  fun a(location: Location) {
    lastLocation = location
  }
}

class LocationProvider {
  @Volatile
  var a: LocationApi? = null
}

interface LocationApi {
  fun requestSingleLocationUpdate(callback: (Location) -> Unit)
}
