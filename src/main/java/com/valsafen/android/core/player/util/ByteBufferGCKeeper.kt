package com.valsafen.android.core.player.util

import java.nio.ByteBuffer
import java.util.IdentityHashMap

/*
 * Keeps a reference to allocated ByteBuffer instances until they are unlinked, so they don't get GCed.
 */
object ByteBufferGCKeeper {
  /**
   * Uses identity keys because ByteBuffer equality depends on remaining content, so distinct
   * buffers could otherwise collide.
   */
  private val pool = IdentityHashMap<ByteBuffer, Unit>()

  @JvmStatic
  fun allocate(capacity: Int): ByteBuffer {
    return ByteBuffer.allocateDirect(capacity)
      .also { pool[it] = Unit }
  }

  @JvmStatic
  fun unlink(buffer: ByteBuffer?) {
    if (buffer == null) {
      return
    }
    pool.remove(buffer)
  }
}
