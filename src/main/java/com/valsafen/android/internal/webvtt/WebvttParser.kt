package com.valsafen.android.internal.webvtt

import com.valsafen.android.internal.subtitle.SubtitleParser
import java.io.IOException

private val TIMESTAMP = Regex("""(?:(\d+):)?(\d{2}):(\d{2})\.(\d{3})""")
private const val ARROW = "-->"

/**
 * Parses a WebVTT file: the `WEBVTT` signature line and its header block, then blocks separated by blank lines.
 * NOTE, STYLE and REGION blocks are skipped. A cue block is an optional identifier line, a timing line
 * (`start --> end [settings]`, times as `[hh:]mm:ss.ttt`) and its text lines up to the next blank line.
 */
class WebvttParser : SubtitleParser {

    @Throws(IOException::class)
    override fun parse(text: String, strict: Boolean): WebvttSubtitle {
        val lines = text
            .removePrefix("\uFEFF")
            .replace("\r\n", "\n")
            .replace('\r', '\n')
            .replace('\u0000', '\uFFFD')
            .split('\n')
        if (lines.isEmpty() || !isSignature(lines[0])) {
            throw IOException("Not a WebVTT file: no WEBVTT signature")
        }

        val cues = ArrayList<WebvttCue>()
        // the header block runs up to the first blank line
        var i = 1
        while (i < lines.size && lines[i].isNotBlank()) {
            i++
        }
        while (i < lines.size) {
            if (lines[i].isBlank()) {
                i++
                continue
            }
            val block = ArrayList<String>()
            while (i < lines.size && lines[i].isNotBlank()) {
                block.add(lines[i])
                i++
            }
            parseBlock(block, cues.size, strict)?.let { cues.add(it) }
        }
        return WebvttSubtitle(cues)
    }

    private fun parseBlock(block: List<String>, id: Int, strict: Boolean): WebvttCue? {
        val first = block[0]
        if (isKeywordLine(first, "NOTE") || isKeywordLine(first, "STYLE") || isKeywordLine(first, "REGION")) {
            return null
        }
        val timingIndex = when {
            first.contains(ARROW) -> 0
            block.size > 1 && block[1].contains(ARROW) -> 1
            else -> return fail(strict, "Bad WebVTT cue: no timing line in the block of \"$first\"")
        }
        val identifier = if (timingIndex == 1) first else null
        val timingLine = block[timingIndex]
        val start = timingLine.substringBefore(ARROW).trim()
        val end = timingLine.substringAfter(ARROW).trim().split(' ', '\t').first()
        val startTime = parseTimestamp(start) ?: return fail(strict, "Bad WebVTT timing line: \"$timingLine\"")
        val endTime = parseTimestamp(end) ?: return fail(strict, "Bad WebVTT timing line: \"$timingLine\"")
        val cueText = block.subList(timingIndex + 1, block.size).joinToString("\n")
        return WebvttCue(id, identifier, startTime, endTime, cueText)
    }

    private fun fail(strict: Boolean, message: String): WebvttCue? {
        if (strict) {
            throw IOException(message)
        }
        return null
    }

    private fun isSignature(line: String): Boolean =
        line == "WEBVTT" || line.startsWith("WEBVTT ") || line.startsWith("WEBVTT\t")

    private fun isKeywordLine(line: String, keyword: String): Boolean =
        line == keyword || line.startsWith("$keyword ") || line.startsWith("$keyword\t")

    /**
     * @return the time in microseconds, null when it is not a WebVTT timestamp.
     */
    private fun parseTimestamp(value: String): Long? {
        val match = TIMESTAMP.matchEntire(value) ?: return null
        val (hours, minutes, seconds, millis) = match.destructured
        val m = minutes.toLong()
        val s = seconds.toLong()
        if (m > 59 || s > 59) {
            return null
        }
        val h = if (hours.isEmpty()) 0L else hours.toLong()
        return (((h * 60 + m) * 60 + s) * 1000 + millis.toLong()) * 1000
    }
}
