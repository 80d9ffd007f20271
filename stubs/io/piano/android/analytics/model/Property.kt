// Stand-in for Piano Analytics' Property: a named, typed value of an event.
package io.piano.android.analytics.model

class Property private constructor(val name: PropertyName, val value: Any) {
  constructor(name: PropertyName, value: String) : this(name, value as Any)
  constructor(name: PropertyName, value: Int) : this(name, value as Any)
  constructor(name: PropertyName, value: Double) : this(name, value as Any)
  constructor(name: PropertyName, value: Boolean) : this(name, value as Any)
}
