// Stand-in for the Braze SDK's BrazeLogger: logs the message a piece supplies, tagged with the logging object's class.
package com.braze.support

import android.util.Log

object BrazeLogger {
  fun Any.brazelog(message: () -> Any?) {
    Log.d("Braze v1 ${javaClass.simpleName}", message().toString())
  }
}
