/*
 * Initializes the Gemius SDK with the Android context passed in.
 */
package com.lorletec

import android.content.Context

import com.gemius.sdk.GemiusSdk

internal object GemiusInitializer {
  fun initialize(context: Context) {
    GemiusSdk.init(context)
  }
}
