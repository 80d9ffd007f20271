// Stand-in for the Cxense SDK's CustomParameter: a named value of an event.
package io.piano.android.cxense.model

data class CustomParameter(val name: String, val value: String)
