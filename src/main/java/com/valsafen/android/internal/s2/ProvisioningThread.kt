/*
 * Fetches a provisioning response over HTTP away from the caller's thread and hands it to a
 * ProvisioningCallback. run() starts a coroutine on the IO dispatcher that calls fetchCertificate
 * and then deliverResult. On failure, fetchCertificate stores a message in errorMessage and
 * returns null, and deliverResult reads that field when it calls onError.
 */
package com.valsafen.android.internal.s2

import com.valsafen.android.api.network.http.RequestMediaType
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.internal.http.HttpRequestImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.URL
import java.util.Collections

class ProvisioningThread(private val listener: ProvisioningCallback, private val urlString: String, private val drmInfo: ByteArray) : Thread() {
    /**
     * Read once when the object is built and sent as the User-Agent header value, even if the
     * property is unset and the value is null.
     */
    private val userAgent: String? = System.getProperty("http.agent")
    private var errorMessage: String? = null

    interface ProvisioningCallback {
        fun onError(message: String?)
        fun onProvisioned(response: ByteArray)
    }

    override fun run() {
        CoroutineScope(Dispatchers.IO).launch {
            val bytes = fetchCertificate(urlString, drmInfo)
            deliverResult(bytes)
        }
    }


    suspend fun fetchCertificate(provisioningUrl: String, drmInfo: ByteArray): ByteArray? {
        // The drm info bytes are decoded as UTF-8 and appended unescaped after an ampersand, so
        // the result only forms a valid query when provisioningUrl already contains one.
        val newUrlString = "$provisioningUrl&signedRequest=${String(drmInfo, Charsets.UTF_8)}"
        val url: URL
        val request: HttpRequestImpl
        try {
            url = URL(newUrlString)

            request = HttpRequestImpl(
                "POST",
                url,
                Collections.singletonMap("User-Agent", userAgent),
                null,
                RequestType.CONTENT_PROTECTION,
                RequestSubType.WIDEVINE_CERTIFICATE,
                RequestMediaType.VIDEO
            )
        } catch (e: Exception) {
            errorMessage = "Exception doing request: " + e.message
            return null
        }
            try {
                request.use {
                    val response = request.open()
                    val responseCode = response.status
                    val responseMessage = response.statusText

                    // Any 2xx status counts as success, so 204 returns the body, while 403 records
                    // the code and status text and returns null.
                    if (responseCode in 200..299) {
                        // Success
                        return response.getBody()
                    } else {
                        errorMessage = "Error doing request - responseCode: " + responseCode + ", responseMessage: " + responseMessage
                        return null
                    }
                }
            } catch (e: Exception) {
                errorMessage = "Exception doing request: " + e.message
                return null
            }
    }

    @Synchronized
    private fun deliverResult(response: ByteArray?) {
        if (response != null) {
            listener.onProvisioned(response)
        } else {
            listener.onError(errorMessage)
        }
    }
}
