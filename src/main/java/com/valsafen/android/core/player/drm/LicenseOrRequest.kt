package com.valsafen.android.core.player.drm

/**
 * What an integration's certificate or licence call gives the core: a request to send (its JSON, [type] "request"),
 * or a certificate or licence in Base64 ([type] "certificate" or "license").
 */
class LicenseOrRequest {
  var type: String? = null
  var request: String? = null
  var license: String? = null
}
