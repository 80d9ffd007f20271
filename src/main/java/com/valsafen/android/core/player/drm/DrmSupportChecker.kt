/*
 * Reports whether the device can handle a DRM encryption scheme or key system.
 */
package com.valsafen.android.core.player.drm

import android.media.MediaDrm
import java.util.HashMap
import java.util.UUID

class DrmSupportChecker {
  private val supportedUuids: MutableMap<UUID, Boolean?> = HashMap()

  /**
   * Only "cenc" and "cbcs" pass; null or any other scheme gives false.
   */
  fun supportsEncryptionScheme(encryptionScheme: String?): Boolean {
    return if (encryptionScheme != null) {
      when (encryptionScheme) {
        "cenc" -> true
        "cbcs" -> {
          true
        }
        else -> false
      }
    } else {
      false
    }
  }

  fun supportsKeySystem(rawUuid: String, mimeType: String): Boolean {
    val uuid = UUID.fromString(rawUuid)
    if (playReadyUuid == uuid) {
      return false // disable playready drm
    }

    // The cache is keyed by UUID alone, so the first mimeType checked for a UUID decides the
    // answer for every later call with that UUID.
    var isSupported = supportedUuids[uuid]
    if (isSupported == null) {
      isSupported = MediaDrm.isCryptoSchemeSupported(uuid, mimeType)
      supportedUuids[uuid] = isSupported
    }
    return isSupported
  }
}
