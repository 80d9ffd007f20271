/*
 * Byte range with optional metadata, passed to the native transmuxer calls.
 */
package com.valsafen.android.internal.theomux

import java.nio.ByteBuffer

class Input(
        val data: ByteArray, val offset: Int = 0, val length: Int = data.size, val metadata: InputMetadata?) {
    @JvmOverloads
    constructor(data: ByteArray, metadata: InputMetadata? = null) : this(data, 0, data.size, metadata)
    /**
     * Takes the backing array from arrayOffset with length limit; a buffer without an accessible
     * array throws.
     */
    constructor(buffer: ByteBuffer, metadata: InputMetadata? = null) : this(buffer.array(), buffer.arrayOffset(), buffer.limit(), metadata)
}
