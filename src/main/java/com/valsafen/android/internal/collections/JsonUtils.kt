package com.valsafen.android.internal.collections

import com.valsafen.android.internal.util.gson.ValsaFenSerializer

internal fun jsonStringifyAscii(obj: Any): String {
    val json = ValsaFenSerializer.toJson(obj)
    val ret = StringBuilder(json.length)
    for (i in json) {
        if (i.code >= 127) {
            // OR with 0x10000 forces five hex digits and dropping the first leaves four
            // zero-padded ones: 0xE9 gives "100e9", then "00e9".
            val n = Integer.toHexString(i.code or 0x10000).substring(1)
            ret.append('\\').append("u").append(n)
        } else ret.append(i)
    }
    return ret.toString()
}
