package com.valsafen.android.api.event.ads

/**
 * An event of an ad or an ad break.
 */
interface AdEvent<E : AdEvent<E>> : AdsEvent<E>
