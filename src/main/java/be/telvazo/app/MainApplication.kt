/*
 * Initializes the Gemius component with the application as soon as it is created.
 */
package be.telvazo.app

import android.app.Application
import com.lorletec.GemiusInitializer

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        GemiusInitializer.initialize(this)
    }
}
