package com.valsafen.android.api.event.ads

import com.valsafen.android.api.ads.AdBreak

/**
 * An event of an ad break.
 */
interface AdBreakEvent<E : AdBreakEvent<E>> : AdEvent<E> {
    val adBreak: AdBreak
}
