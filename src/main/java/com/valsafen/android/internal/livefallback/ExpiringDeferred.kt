/*
 * Holds a pending publication with a monotonic creation mark. It counts as expired once more than
 * 60 minutes have passed, and await just waits on the wrapped deferred.
 */
package com.valsafen.android.internal.livefallback

import com.valsafen.android.internal.endpoint.Publication
import kotlinx.coroutines.Deferred
import kotlin.time.DurationUnit
import kotlin.time.TimeSource
import kotlin.time.toDuration

internal class ExpiringDeferred(private val deferred: Deferred<Publication>) {

    private val time = TimeSource.Monotonic.markNow()

    val isExpired: Boolean
        get() = time.elapsedNow() > 60.toDuration(DurationUnit.MINUTES)

    suspend fun await(): Publication = deferred.await()
}
