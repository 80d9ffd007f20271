// Stand-in for Piano Analytics' PropertyName (io.piano.android.analytics.model).
package io.piano.android.analytics.model

data class PropertyName(val key: String)
