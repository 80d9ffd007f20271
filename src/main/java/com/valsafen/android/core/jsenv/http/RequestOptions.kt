package com.valsafen.android.core.jsenv.http

import com.valsafen.android.api.network.http.RequestMediaType
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.network.http.ResponseType
import java.nio.ByteBuffer

/**
 * A request as the JavaScript core asks for it; [headers] holds names and values in turn.
 */
class RequestOptions {
    var url = ""
    var method = "GET"
    var headers: Array<String> = emptyArray()
    var bodyString: String? = null
    var bodyByteBuffer: ByteBuffer? = null
    var omitCookies = false
    var type = RequestType.UNKNOWN
    var subType = RequestSubType.UNKNOWN
    var mediaType = RequestMediaType.UNKNOWN
    var responseType = ResponseType.UNKNOWN
    var connectTimeout = 30_000
    var readTimeout = 30_000
}
