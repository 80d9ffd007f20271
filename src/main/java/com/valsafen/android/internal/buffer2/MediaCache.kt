/*
 * Buffers media bytes in a temporary .mp3 file in the app cache directory, writing through one
 * handle and reading at arbitrary offsets through a second. put writes at the writer's current
 * position, which only seek moves, while readAt repositions only the reader. Every call locks on
 * the file object, and once clear has run, put and seek do nothing while readAt and size return
 * -1.
 */
package com.valsafen.android.internal.buffer2

import android.content.Context
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.UUID

class MediaCache(context: Context) {
    private val fileId: String = UUID.randomUUID().toString()
    private val file: File = File.createTempFile(fileId, ".mp3", context.cacheDir)
    /**
     * Mode rwd makes each write update the file content on the storage device synchronously.
     */
    private val fileHandleWriter: RandomAccessFile = RandomAccessFile(file, "rwd")
    private val fileHandleReader: RandomAccessFile = RandomAccessFile(file, "r")
    private var isClosed = false

    @Synchronized
    fun put(data: ByteArray) {
        synchronized(file) {
            if (!isClosed) {
                fileHandleWriter.write(data)
            }
        }
    }

    @Synchronized
    @Throws(IOException::class)
    fun readAt(offset: Long, buffer: ByteArray, off: Int, len: Int): Int {
        synchronized(file) {
            return if (!isClosed) {
                fileHandleReader.seek(offset)
                // Returns the number of bytes read, or -1 at end of file, as RandomAccessFile.read
                // does.
                fileHandleReader.read(buffer, off, len)
            } else {
                -1
            }
        }
    }

    @Synchronized
    @Throws(IOException::class)
    fun seek(offset: Long) {
        synchronized(file) {
            if (!isClosed) {
                fileHandleWriter.seek(offset)
            }
        }
    }

    @Synchronized
    fun size(): Long {
        synchronized(file) {
            return if (!isClosed) {
                fileHandleWriter.length()
            } else {
                -1L
            }
        }
    }

    fun clear() {
        synchronized(file) {
            isClosed = true
            fileHandleWriter.close()
            fileHandleReader.close()
            file.delete()
        }
    }
}
