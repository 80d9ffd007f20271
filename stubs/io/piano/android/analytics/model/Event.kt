// Stand-in for Piano Analytics' Event: a named event with its properties.
package io.piano.android.analytics.model

class Event private constructor(val name: String, val properties: List<Property>) {
  class Builder(private val name: String) {
    private val properties = mutableListOf<Property>()

    fun properties(vararg properties: Property) = apply { this.properties.addAll(properties) }

    fun build() = Event(name, properties.toList())
  }
}
