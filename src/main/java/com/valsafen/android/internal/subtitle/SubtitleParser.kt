package com.valsafen.android.internal.subtitle

import java.io.IOException

/**
 * Parses the text of a subtitle file.
 */
interface SubtitleParser {
    /**
     * @param strict when true a malformed cue fails the whole file, otherwise the cue is skipped.
     * @throws IOException when the text is not of the parser's format, or (strict) a cue is malformed.
     */
    @Throws(IOException::class)
    fun parse(text: String, strict: Boolean): Subtitle
}
