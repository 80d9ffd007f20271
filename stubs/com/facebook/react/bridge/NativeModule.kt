// Stand-in for React Native's NativeModule: a module the bridge exposes to JavaScript under its name.
package com.facebook.react.bridge

interface NativeModule {
  fun getName(): String
}
