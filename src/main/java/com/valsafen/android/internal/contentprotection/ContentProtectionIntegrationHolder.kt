/*
 * Pairs an integration id and key system with a factory, so a ContentProtectionIntegration can be
 * built later for each DRMConfiguration passed in.
 */
package com.valsafen.android.internal.contentprotection

import com.valsafen.android.api.contentprotection.ContentProtectionIntegration
import com.valsafen.android.api.contentprotection.ContentProtectionIntegrationFactory
import com.valsafen.android.api.contentprotection.KeySystemId
import com.valsafen.android.api.source.drm.DRMConfiguration

internal class ContentProtectionIntegrationHolder(
  val integrationId: String,
  val keySystem: KeySystemId,
  private val factory: ContentProtectionIntegrationFactory,
) {

  /**
   * Delegates to the factory on every call and caches nothing, so each call returns whatever the
   * factory builds.
   */
  fun buildContentProtectionIntegration(drmConfiguration: DRMConfiguration): ContentProtectionIntegration {
    return factory.build(drmConfiguration)
  }
}
