/*
 * Read-only view of a player request; InterceptableHTTPRequest redeclares six of these as var,
 * leaving the four type properties fixed.
 */
package com.valsafen.android.api.network.http

import java.net.URL

/**
 * An HTTP request of the player.
 */
interface HTTPRequest {
    val method: String
    val url: URL
    /**
     * The map type allows one value per header name.
     */
    val headers: Map<String, String>
    val body: ByteArray?
    val type: RequestType
    val subType: RequestSubType
    val mediaType: RequestMediaType
    val responseType: ResponseType
    val connectTimeout: Int
    val readTimeout: Int
}
