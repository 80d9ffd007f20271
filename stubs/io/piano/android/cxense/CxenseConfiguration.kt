// Stand-in for the Cxense SDK's configuration (io.piano.android.cxense): credentials and consent.
package io.piano.android.cxense

import io.piano.android.cxense.model.ConsentSettings

class CxenseConfiguration {
  @Volatile
  var credentialsProvider: CredentialsProvider? = null
  val consentSettings = ConsentSettings()
}
