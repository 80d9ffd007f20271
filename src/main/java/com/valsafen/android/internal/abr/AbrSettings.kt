/*
 * Holds ABR settings in memory with no player behind them: setters only replace the stored values,
 * and getters return them unchanged.
 */
package com.valsafen.android.internal.abr

import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.abr.AbrStrategyConfiguration

class AbrSettings @JvmOverloads constructor(
  private var targetBuffer: Int = DEFAULT_TARGET_BUFFER,
  private var abrStrategy: AbrStrategyConfiguration = AbrStrategyConfiguration.Builder().build()
): Abr {

  override fun setAbrStrategy(abrStrategyConfiguration: AbrStrategyConfiguration) {
    abrStrategy = abrStrategyConfiguration
  }

  override fun setTargetBuffer(targetBuffer: Int) {
    this.targetBuffer = targetBuffer
  }

  override fun getTargetBuffer(): Int {
    return targetBuffer
  }

  override fun getAbrStrategy(): AbrStrategyConfiguration {
    return abrStrategy
  }

  companion object {
    /**
     * Used when no target buffer is given; the default strategy is whatever an empty builder
     * produces.
     */
    const val DEFAULT_TARGET_BUFFER = 20
  }
}
