/*
 * Posts a report body to a URL over HTTP. Also supplies a session id kept in session storage.
 */
package com.valsafen.android.internal.reporting

import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.http.HttpRequestImpl
import java.io.IOException
import java.net.URL
import java.util.UUID

internal class ReportSender {
    val sessionId: String
        get() {
            // The first read creates a random UUID and stores it, so later reads against the same
            // session storage return that value.
            var id: String? = AppContextHelper.singleTon.sessionStorage.getProperty("sessionId")

            if (id == null) {
                id = UUID.randomUUID().toString()
                AppContextHelper.singleTon.sessionStorage.setProperty("sessionId", id)
            }
            return id
        }

    /**
     * Returns true once the response body has been read without an IOException. A malformed URL, a
     * failed open or a failed read yields false; other exceptions are not caught.
     */
    suspend fun sendReport(body: String, url: String): Boolean {
        return try {
            val headers = hashMapOf<String, String>()
            headers["Content-Type"] = "application/x-www-form-urlencoded"
            headers["Accept"] = "text"
            val request = HttpRequestImpl(
                method = "POST",
                url = URL(url),
                headers = headers,
                body = body.toByteArray(Charsets.UTF_8),
            )
            // use closes the request after reading, even when reading throws; the body's content
            // is discarded.
            request.use {
                val response = request.open()
                response.getBody()
            }

            true
        } catch (ioException: IOException) {
            false
        }
    }
}
