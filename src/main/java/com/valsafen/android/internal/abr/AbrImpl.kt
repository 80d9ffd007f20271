/*
 * Adapts an AbrControllerBridge to the public Abr interface. Getters read the controller's current
 * state and build a new AbrStrategyConfiguration on each call, while setters translate the public
 * configuration and pass it to the controller. The two conversion methods map strategy types in
 * each direction, and match one to one for QUALITY and PERFORMANCE.
 */
package com.valsafen.android.internal.abr

import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.abr.AbrStrategyConfiguration
import com.valsafen.android.api.abr.AbrStrategyMetadata
import com.valsafen.android.api.abr.AbrStrategyType
import com.valsafen.android.core.player.abr.AbrControllerBridge

internal class AbrImpl(private val abrController: AbrControllerBridge) : Abr {

    /**
     * The metadata carries the controller's initial bitrate and is left unset when that bitrate is
     * null.
     */
    override fun getAbrStrategy(): AbrStrategyConfiguration {
        val builder: AbrStrategyConfiguration.Builder = AbrStrategyConfiguration.Builder()
        val strategyType: AbrControllerBridge.StrategyType = abrController.strategyType
        builder.setType(toStrategyType(strategyType))
        val metadata: AbrStrategyMetadata? = getInitialMetadata()
        if (metadata != null) {
            builder.setMetadata(metadata)
        }
        return builder.build()
    }

    override fun setAbrStrategy(abrStrategyConfiguration: AbrStrategyConfiguration) {
        // A configuration without metadata passes a null bitrate to the controller.
        abrController.setAbrStrategy(
            toBridgeStrategyType(abrStrategyConfiguration.type),
            abrStrategyConfiguration.metadata?.bitrate
        )
    }

    override fun getTargetBuffer(): Int {
        return abrController.targetBuffer
    }

    override fun setTargetBuffer(targetBuffer: Int) {
        abrController.setTargetBuffer(targetBuffer)
    }

    fun getInitialMetadata(): AbrStrategyMetadata? {
        val initialBitrate: Int? = abrController.initialBitrate
        return if (initialBitrate != null) {
            AbrStrategyMetadata.Builder().setBitrate(initialBitrate)
                .build()
        } else null
    }

    fun toStrategyType(strategyType: AbrControllerBridge.StrategyType): AbrStrategyType {
        // Any controller type other than QUALITY or PERFORMANCE is reported as BANDWIDTH.
        return when (strategyType) {
            AbrControllerBridge.StrategyType.QUALITY -> AbrStrategyType.QUALITY
            AbrControllerBridge.StrategyType.PERFORMANCE -> AbrStrategyType.PERFORMANCE
            else -> AbrStrategyType.BANDWIDTH
        }
    }

    fun toBridgeStrategyType(strategyType: AbrStrategyType): AbrControllerBridge.StrategyType {
        // Likewise, any public type other than QUALITY or PERFORMANCE is sent as BANDWIDTH.
        return when (strategyType) {
            AbrStrategyType.QUALITY -> AbrControllerBridge.StrategyType.QUALITY
            AbrStrategyType.PERFORMANCE -> AbrControllerBridge.StrategyType.PERFORMANCE
            else -> AbrControllerBridge.StrategyType.BANDWIDTH
        }
    }
}
