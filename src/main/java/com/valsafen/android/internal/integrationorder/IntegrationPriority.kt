package com.valsafen.android.internal.integrationorder

import com.valsafen.android.api.Integration
import com.valsafen.android.api.IntegrationType

// Determine the positioning in the ContentPlayer stack.

/**
 * Maps IntegrationType to a priority value. Integrations with a lower value will be placed on
 * top of the stack, i.e. will handle commands before any other integrations.
 */
fun IntegrationType.getPriority(): Int {
    // The when is exhaustive, so a new IntegrationType fails to compile until it is given a
    // priority here.
    return when (this) {
        // Cast should always be the topmost integration (0)
        IntegrationType.CAST -> 0
        // Ads integrations need to be on top of the analytics integrations and below the cast integration (1-2)
        IntegrationType.GOOGLE_DAI -> 1
        IntegrationType.GOOGLE_IMA -> 2
        // Theoads should be on top of the analytics integrations (3)
        IntegrationType.THEO_ADS -> 3
        // Mediatailor should be on top of the analytics integrations (4)
        IntegrationType.AWS_MEDIATAILOR -> 4
        // Analytics integrations need have a lower priority than the Ads integrations (5)
        IntegrationType.ANALYTICS -> 5
        // Media3 integration (6)
        IntegrationType.MEDIA3 -> 6
        // Millicast integration (7)
        IntegrationType.MILLICAST -> 7
        // Theolive integration (8)
        IntegrationType.THEO_LIVE -> 8
    }
}

/**
 * Decide whether this integration should be ordered with a higher or lower priority
 */
val compareIntegrationByPriority: Comparator<Integration> by lazy {
    // Only the type's priority is compared, so two integrations of the same type compare equal.
    // Example: GOOGLE_DAI(1) sorts before ANALYTICS(5).
    Comparator { a, b -> compareValues(a.type.getPriority(), b.type.getPriority()) }
}
