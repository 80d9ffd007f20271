// Stand-in for Piano Analytics' User: the identified user that events carry.
package io.piano.android.analytics.model

class User(val id: String, val category: String?, val enableStorage: Boolean)
