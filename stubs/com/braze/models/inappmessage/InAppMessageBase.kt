// Stand-in for the Braze SDK's InAppMessageBase: an in-app message with the extras set on it in the dashboard.
package com.braze.models.inappmessage

open class InAppMessageBase(val messageExtras: Map<String, String>)
