// Stand-in for the Cxense SDK's Event: what CxenseSdk.pushEvents delivers.
package io.piano.android.cxense.model

abstract class Event(val type: String)
