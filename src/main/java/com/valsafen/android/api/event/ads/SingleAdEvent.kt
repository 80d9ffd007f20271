package com.valsafen.android.api.event.ads

import com.valsafen.android.api.ads.Ad

/**
 * An event of one ad; [ad] is null when no ad was playing (an error of the integration).
 */
interface SingleAdEvent<E : AdEvent<E>> : AdEvent<E> {
    val ad: Ad?
}
