// Stand-in for React Native's ReactPackage (com.facebook.react): the host hands the packages' modules to JavaScript.
package com.facebook.react

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

interface ReactPackage {
  fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
}
