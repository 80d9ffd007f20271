/*
 * Builds PSSH boxes with CoreDrm.pssh and checks DrmUtils. When a box lists key ids, extractKeyIds
 * takes them from the list; otherwise it takes them from the key_id fields of the Widevine data.
 * extractPsshData picks the Widevine box out of two concatenated boxes.
 */
package com.valsafen.android.internal.s2

import com.valsafen.android.core.player.drm.playReadyUuid
import com.valsafen.android.internal.drm.CoreDrm.Companion.pssh
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.mp4parser.tools.UUIDConverter
import java.util.UUID

class DrmUtilsTest {
  @Test
  fun keyIdsOfVersion0And1BoxesAndTheWidevineBoxBesidePlayReady() {
    val (a, b) = List(2) { UUID.randomUUID() }
    // Widevine's data: algorithm (varint), two key_id fields, a content id
    val data = byteArrayOf(8, 1) + listOf(a, b).flatMap { listOf<Byte>(0x12, 16) + UUIDConverter.convert(it).toList() } +
      byteArrayOf(0x22, 3, 1, 2, 3)
    assertEquals(listOf(a, b), DrmUtils.extractKeyIds(pssh(emptyList(), data = data)))
    // The box's own key list, holding only b, is preferred over the a and b carried in its data.
    assertEquals(listOf(b), DrmUtils.extractKeyIds(pssh(listOf(b), data = data)))
    val widevine = pssh(listOf(b))
    assertArrayEquals(widevine, DrmUtils.extractPsshData(pssh(listOf(a), playReadyUuid) + widevine))
  }
}
