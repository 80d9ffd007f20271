/*
 * Registers five native modules with React Native, each built with the same React application
 * context.
 */
package be.telvazo.app

import com.belteren.PianoSdkModule
import com.dormerel.DormeRelModule
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.lorletec.GemiusModule

class MainPackage : ReactPackage {
    /**
     * Each call builds a new list of new module instances, so adding a native module to the app
     * means adding it here.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(
            DeepLinkingModule(reactContext),
            ImageProcessingModule(reactContext),
            PianoSdkModule(reactContext),
            DormeRelModule(reactContext),
            GemiusModule(reactContext),
        )
}
