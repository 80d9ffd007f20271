// Stand-in for React Native's ReactContextBaseJavaModule: a native module that holds the bridge's context.
package com.facebook.react.bridge

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) : NativeModule
