// Stand-in for the Braze SDK's entry class (com.braze.Braze); no served version has the shapes the app's bo.app
// pieces use. It holds the user-dependent managers (udm) and counts the data flushes requested.
package com.braze

import android.content.Context
import bo.app.BrazeLocationManager
import bo.app.FeatureFlagManager
import bo.app.LocationProvider
import bo.app.ServerConfigStorage
import bo.app.ci0
import bo.app.vw
import java.util.concurrent.atomic.AtomicInteger

class Braze private constructor() {
  val udm: Any = vw().let { messenger ->
    ci0(ServerConfigStorage(), messenger, BrazeLocationManager(LocationProvider()), FeatureFlagManager(messenger))
  }
  val dataFlushes = AtomicInteger()

  fun requestImmediateDataFlush() {
    dataFlushes.incrementAndGet()
  }

  companion object {
    private val braze by lazy { Braze() }

    @JvmStatic
    fun getInstance(context: Context) = braze
  }
}
