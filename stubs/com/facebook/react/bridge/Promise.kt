// Stand-in for React Native's Promise: settles the JavaScript promise of a module call.
package com.facebook.react.bridge

interface Promise {
  fun resolve(value: Any?)
  fun reject(code: String, message: String?)
  fun reject(code: String, throwable: Throwable?)
  fun reject(throwable: Throwable)
}
