/*
 * Checks that the caching service's persistent storage applies writes in call order. 500 one-byte
 * appends must read back as the same bytes, and fifty adds, each followed by a removal of the same
 * key, must leave no entry. getAll answers through a callback, so the rig waits until it has
 * answered.
 */
package com.valsafen.android.core.cache.model.collection

import com.valsafen.android.api.cache.CachingParameters
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.core.cache.model.CachingTaskEntry
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.core.player.Callback
import com.valsafen.android.internal.cache.ServiceRig
import com.valsafen.android.internal.cacheservice.CachingTaskProgress
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CollectionOrderTest {
  @Test
  fun appendsAndEntryWritesLandInTheOrderTheyWereGiven() {
    val rig = ServiceRig(RuntimeEnvironment.getApplication().also { AppContextHelper.getSingleTon().setContext(it) })
    val storage = AppContextHelper.getSingleTon().persistentStorage
    val url = "http://host/order.mp4"
    // toByte wraps values above 127, so 300 becomes 44 and the content repeats every 256 bytes.
    val bytes = ByteArray(500) { it.toByte() }
    val file = storage.progressives.createFile("order", url)
    bytes.forEach { storage.progressives.append(file, byteArrayOf(it)) }
    // If a removal landed before its own add, that entry would remain and the list read below
    // would not be empty.
    repeat(50) {
      storage.cachingTasks.add(CachingTaskEntry("order$it", "order$it", SourceDescription(emptyList()), CachingParameters(), CachingTaskProgress()))
      storage.cachingTasks.removeEntryWithKey("order$it")
    }
    var entries: List<CachingTaskEntry>? = null
    storage.cachingTasks.getAll(object : Callback<ArrayList<CachingTaskEntry>> {
      override fun onSuccess(result: ArrayList<CachingTaskEntry>) { entries = result.filter { it.id.startsWith("order") } }
      override fun onError(errorCode: ErrorCode, errorMessage: String?) = Unit
    })
    rig.await { entries != null }
    assertEquals(emptyList<CachingTaskEntry>(), entries)
    assertArrayEquals(bytes, rig.cachedFile(url))
  }
}
