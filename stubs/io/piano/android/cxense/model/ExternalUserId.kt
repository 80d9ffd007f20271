// Stand-in for the Cxense SDK's ExternalUserId: a user id of the customer's own, by type, on a page view.
package io.piano.android.cxense.model

data class ExternalUserId(val type: String, val id: String)
