/*
 * Guesses a subtitle payload's format from its opening characters. Line endings are normalized,
 * NULs become spaces and byte-order marks are removed first. Anything not recognized as WebVTT is
 * reported as SRT.
 */
package com.valsafen.android.internal.sideloadedtexttrack

import com.valsafen.android.api.player.track.texttrack.TextTrackType

val VALID_WEBVTT_FILE_SIGNATURES =
        arrayOf("WEBVTT", "WEBVTT ", "WEBVTT\t", "WEBVTT\n")
const val MINIMUM_WEBVTT_MANIFEST_LENGTH = 6

fun cleanWebVttManifestString(dirtyManifestString: String): String
{
    // CRLF is replaced before lone CR, so "\r\n" becomes one newline rather than two.
    return dirtyManifestString
        .replace("\u0000", " ")
        .replace("\r\n", "\n")
        .replace("\uFEFF", "")
        .replace("\r", "\n")
}

fun isWebVttValid(dirtyManifestString: String): Boolean
{
    val manifestStr = cleanWebVttManifestString(dirtyManifestString)
    return isWebVttManifestStringValid(manifestStr)
}

fun isTtmlValid(xmlString:String): Boolean
{
    return false; // Todo implement TTML validation
}

fun isWebVttManifestStringValid(manifestString: String): Boolean
{
    // Strings shorter than "WEBVTT" are rejected without checking any signature.
    if (manifestString.length < MINIMUM_WEBVTT_MANIFEST_LENGTH)
    {
        return false
    }

    for (signature in VALID_WEBVTT_FILE_SIGNATURES)
    {
        // A file beginning with a byte-order mark and then "WEBVTT" matches here, because cleaning
        // removed the mark.
        if (manifestString.startsWith(signature))
        {
            return true
        }
    }

    return false
}

fun getTextTrackTypeFromString(data: String): TextTrackType
{
    return if(isWebVttValid(data))
    {
        TextTrackType.WEBVTT
    }
    else if(isTtmlValid(data))
    {
        TextTrackType.TTML
    }
    else
    {
        TextTrackType.SRT
    }
}
