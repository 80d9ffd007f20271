package com.valsafen.android.internal.collections

import android.util.Base64

/**
 * A reversible text codec.
 */
internal class StringCodec(private val flags: Int) {
    fun encode(text: String?): String = Base64.encodeToString((text ?: "").toByteArray(), flags)

    /** Decodes [text]; text that is not in the codec's form is returned as it is. */
    fun decode(text: String?): String = try {
        String(Base64.decode(text ?: "", flags))
    } catch (e: IllegalArgumentException) {
        text ?: ""
    }
}

/**
 * The codecs of the player's encoded texts: [http] for what travels over HTTP (licences, reports),
 * [local] for what is kept on the device (licence keys).
 */
internal object StringCodecs {
    val http = StringCodec(Base64.NO_WRAP)
    val local = StringCodec(Base64.NO_WRAP or Base64.URL_SAFE or Base64.NO_PADDING)
}

/** The same codecs under the name the analytics reports use. */
internal typealias Codec = StringCodecs
