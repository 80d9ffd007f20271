package com.valsafen.android.api.contentprotection

/**
 * A request of a content protection integration (e.g. a licence or certificate request).
 */
class Request(var url: String) {
    var method = RequestMethod.GET
    var headers: Map<String, String> = emptyMap()
    var body: ByteArray? = null
}
