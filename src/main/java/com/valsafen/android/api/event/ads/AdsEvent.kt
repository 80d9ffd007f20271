package com.valsafen.android.api.event.ads

import com.valsafen.android.api.event.Event

/**
 * An event of the player's ads.
 */
interface AdsEvent<E : AdsEvent<E>> : Event<E>
