/*
 * Deletes directory trees recursively, lists the subdirectories or regular files directly under a
 * path, and writes bytes to a file while ignoring IOException. Both listing methods return null
 * for a path that does not exist.
 */
package com.valsafen.android.internal.collections

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object FileUtils {
    fun deleteDirectory(file: File) {
        deleteRecursively(file)
        file.delete()
    }

    fun getDirectories(path: String): Array<File>? {
        val file = File(path)
        return if (!file.exists()) {
            null
        } else file.listFiles { pathname ->
            isDirectory(pathname!!)
        }
    }

    fun getFiles(path: String): Array<File>? {
        val file = File(path)
        return if (!file.exists()) {
            null
        } else file.listFiles { pathname -> isFile(pathname!!) }
    }

    /**
     * With append false the file is truncated before writing, and with true the bytes go after its
     * existing content.
     */
    fun write(file: File, data: ByteArray, append: Boolean) {
        try {
            FileOutputStream(file, append).use { stream -> stream.write(data) }
        } catch (e: IOException) {
            // Write failures are ignored.
        }
    }

    private fun isDirectory(file: File): Boolean {
        return file.isDirectory
    }

    private fun isFile(file: File): Boolean {
        return file.isFile
    }

    private fun deleteRecursively(file: File) {
        // list() returns null for a regular file, so the recursion stops there and only deletes
        // that file.
        val names = file.list()
        if (names != null) {
            for (name in names) {
                val childFile = File(file, name)
                deleteRecursively(childFile)
            }
        }
        // Runs after the children are removed because File.delete cannot remove a non-empty
        // directory.
        file.delete()
    }
}
