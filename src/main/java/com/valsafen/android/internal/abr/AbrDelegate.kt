package com.valsafen.android.internal.abr

import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.abr.AbrStrategyConfiguration

/**
 * Delegates calls to a switchable context and copies the settings of the old context when
 * switching contexts.
 *
 * This class changes setters and getters so they delegate to the current context
 */
class AbrDelegate(context: Abr) : Abr {

    var currentContext: Abr = context
        set(newContext) {
            val oldContext = field
            // Reassigning the same instance does nothing, so a context is never copied onto
            // itself.
            if (newContext === oldContext) {
                return
            }

            // Copy relevant fields to the new context
            AbrUtils.copyFrom(newContext, oldContext)

            // The field changes only after the copy, so settings set on the old context carry over
            // to the new one.
            field = newContext
        }

    override fun setAbrStrategy(abrStrategyConfiguration: AbrStrategyConfiguration) {
        currentContext.abrStrategy = abrStrategyConfiguration
    }

    override fun getAbrStrategy(): AbrStrategyConfiguration {
        return currentContext.abrStrategy
    }

    override fun getTargetBuffer(): Int {
        return currentContext.targetBuffer
    }

    override fun setTargetBuffer(targetBuffer: Int) {
        currentContext.targetBuffer = targetBuffer
    }
}
