// Stand-in for React Native's ReadableNativeMap: a JavaScript object as the bridge hands it over
// (numbers arrive as Double, nested objects as maps).
package com.facebook.react.bridge

open class ReadableNativeMap(protected val values: MutableMap<String, Any?> = LinkedHashMap()) : ReadableMap {
  override val entryIterator: Iterator<Map.Entry<String, Any?>> get() = values.entries.iterator()

  override fun hasKey(name: String) = values.containsKey(name)

  override fun getType(name: String) = when (values[name]) {
    null -> ReadableType.Null
    is Boolean -> ReadableType.Boolean
    is Number -> ReadableType.Number
    is String -> ReadableType.String
    is Map<*, *> -> ReadableType.Map
    else -> ReadableType.Array
  }

  /**
   * A missing key throws NullPointerException here, while React Native throws NoSuchKeyException.
   */
  override fun getBoolean(name: String) = values[name] as Boolean

  override fun getInt(name: String) = (values[name] as Number).toInt()

  override fun getDouble(name: String) = (values[name] as Number).toDouble()

  override fun getString(name: String) = values[name] as String?

  override fun toString() = values.toString()
}
