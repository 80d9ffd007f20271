// Stand-in for Piano Consents (io.piano.android.consents), which is not served: keeps the consent mode set for each
// purpose.
package io.piano.android.consents

import android.content.Context
import io.piano.android.consents.models.ConsentConfiguration
import io.piano.android.consents.models.ConsentMode
import io.piano.android.consents.models.Product
import io.piano.android.consents.models.Purpose
import java.util.concurrent.ConcurrentHashMap

class PianoConsents private constructor(val configuration: ConsentConfiguration) {
  private val modes = ConcurrentHashMap<Purpose, ConsentMode>()

  fun set(purpose: Purpose, mode: ConsentMode, vararg products: Product) {
    modes[purpose] = mode
  }

  /** The mode set for [purpose], null while none is set. */
  fun mode(purpose: Purpose): ConsentMode? = modes[purpose]

  companion object {
    @Volatile
    private var instance: PianoConsents? = null

    @JvmStatic
    fun init(context: Context, configuration: ConsentConfiguration) = PianoConsents(configuration).also { instance = it }

    @JvmStatic
    fun getInstance() = checkNotNull(instance) { "PianoConsents.init must be called first" }
  }
}
