// Stand-in for React Native's WritableNativeMap: a map a module builds and resolves to JavaScript.
package com.facebook.react.bridge

class WritableNativeMap : ReadableNativeMap() {
  fun putString(key: String, value: String?) {
    values[key] = value
  }
}
