// Stand-in for the Braze SDK's data-sync policy (bo.app.ci): the app context (a), the log tag (m) and the delay in
// milliseconds before a requested data flush (n).
package bo.app

import android.content.Context

class ci(val a: Context) {
  companion object {
    val m = "DataSyncPolicy"
    const val n = 500L
  }
}
