package be.telvazo.app

import com.facebook.react.bridge.ReactApplicationContext
import org.robolectric.RuntimeEnvironment

/** The module of that name, as MainPackage hands it to React Native. */
inline fun <reified T> appModule(name: String): T =
    MainPackage().createNativeModules(ReactApplicationContext(RuntimeEnvironment.getApplication()))
        .single { it.getName() == name } as T
