// Stand-in for the Cxense SDK's UserIdentity: a user id by type, on a performance event.
package io.piano.android.cxense.model

data class UserIdentity(val type: String, val id: String)
