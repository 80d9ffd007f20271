/*
 * Reads PSSH boxes out of init data with mp4parser, picks the Widevine box, and reads the key ids
 * a box names. psshBoxes parses the bytes as top-level boxes and keeps the PSSH ones. parsePssh
 * and extractPsshData choose among those boxes, and boxBytes writes the chosen box back out as
 * bytes. getKeyIds returns a version 1 box's key id list as it is. Otherwise it walks the box's
 * data as protobuf fields and keeps each 16-byte field 2.
 */
package com.valsafen.android.internal.s2

import org.mp4parser.Box
import org.mp4parser.IsoFile
import org.mp4parser.boxes.iso23001.part7.ProtectionSystemSpecificHeaderBox
import org.mp4parser.tools.ByteBufferByteChannel
import org.mp4parser.tools.UUIDConverter
import java.io.ByteArrayOutputStream
import java.nio.channels.Channels
import java.util.UUID

/**
 * PSSH boxes and the key ids they name.
 */
object DrmUtils {
    /**
     * Exposed to Java as a plain static field; extractPsshData compares each box's system id with
     * it.
     */
    @JvmField
    val WIDEVINE_UUID: UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")

    // key_id, field 2 of Widevine's PSSH data, a length-delimited field
    private const val KEY_ID_TAG = (2 shl 3) or 2

    /** The first PSSH box of the data. */
    fun parsePssh(data: ByteArray): ProtectionSystemSpecificHeaderBox =
        psshBoxes(data).first()

    /** The key ids of a v1 box, else those of its Widevine data. */
    fun getKeyIds(pssh: ProtectionSystemSpecificHeaderBox): List<UUID> {
        if (pssh.keyIds.isNotEmpty()) {
            return pssh.keyIds
        }
        val keyIds = mutableListOf<UUID>()
        // A box with no data yields an empty list.
        val content = pssh.content ?: return keyIds
        var i = 0
        while (i < content.size) {
            // Each field starts with a varint tag equal to the field number times 8 plus the wire
            // type, so field 2 with wire type 2 gives 18.
            val tag = readVarint(content, i).also { i = it.second }.first
            // The wire type sets how far to skip: 0 is a varint, 2 is length-prefixed, 5 is four
            // bytes and 1 is eight bytes. Any other type ends the walk with the ids found so far.
            when (tag and 7) {
                0 -> i = readVarint(content, i).second
                2 -> {
                    val (length, start) = readVarint(content, i)
                    // Only 16-byte values become ids; a field 2 of another length is skipped over.
                    if (tag == KEY_ID_TAG && length == 16) {
                        keyIds.add(UUIDConverter.convert(content.copyOfRange(start, start + 16)))
                    }
                    i = start + length
                }
                5 -> i += 4
                1 -> i += 8
                else -> return keyIds
            }
        }
        return keyIds
    }

    /**
     * Decodes a base-128 varint, low 7 bits first, and returns its value with the index after it.
     * For example, 0x96 0x01 gives 22 + 1·128 = 150. If the data ends mid-varint, the bits read so
     * far are returned.
     */
    private fun readVarint(data: ByteArray, from: Int): Pair<Int, Int> {
        var value = 0
        var shift = 0
        var i = from
        while (i < data.size) {
            val b = data[i++].toInt()
            value = value or ((b and 0x7f) shl shift)
            if (b and 0x80 == 0) break
            shift += 7
        }
        return value to i
    }

    /** The Widevine PSSH box of init data that may hold several. */
    fun extractPsshData(initData: ByteArray): ByteArray {
        val boxes = psshBoxes(initData)
        // With no Widevine box it falls back to the first box of any system; first() throws when
        // there is no PSSH box at all.
        val widevine = boxes.firstOrNull { UUIDConverter.convert(it.systemId) == WIDEVINE_UUID } ?: boxes.first()
        return boxBytes(widevine)
    }

    fun extractKeyIds(pssh: ByteArray): List<UUID> = getKeyIds(parsePssh(pssh))

    private fun psshBoxes(data: ByteArray): List<ProtectionSystemSpecificHeaderBox> =
        IsoFile(ByteBufferByteChannel(data)).getBoxes(ProtectionSystemSpecificHeaderBox::class.java)

    @JvmStatic
    fun boxBytes(box: Box): ByteArray =
        ByteArrayOutputStream().also { box.getBox(Channels.newChannel(it)) }.toByteArray()
}
