package com.valsafen.android.internal.abr

import com.valsafen.android.api.abr.Abr

internal object AbrUtils {

    /**
     * Copies the settings of [source] (its strategy and target buffer) into [target].
     */
    fun copyFrom(target: Abr, source: Abr) {
        target.abrStrategy = source.abrStrategy
        target.targetBuffer = source.targetBuffer
    }
}
