// Stand-in for React Native's ReadableMap: a JavaScript object handed to a module (numbers arrive as Double).
package com.facebook.react.bridge

interface ReadableMap {
  val entryIterator: Iterator<Map.Entry<String, Any?>>
  fun hasKey(name: String): Boolean
  fun getType(name: String): ReadableType
  fun getBoolean(name: String): Boolean
  fun getInt(name: String): Int
  fun getDouble(name: String): Double
  fun getString(name: String): String?
}
