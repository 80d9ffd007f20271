/*
 * Represents an IMA ad event that also carries the library's AdError, so it can be handled either
 * as a plain ad event or as an error event.
 */
package com.valsafen.android.internal.ads.ima

import com.google.ads.interactivemedia.v3.api.AdError
import com.valsafen.android.api.ads.ima.GoogleImaAdErrorEvent
import com.valsafen.android.api.ads.ima.GoogleImaAdEventType
import java.util.Date

internal class ImaAdErrorEventImpl(
        type: GoogleImaAdEventType,
        date: Date,
        ad: ImaAdImpl?,
        adData: Map<String, String>?,
        override val adError: AdError?
): GoogleImaAdErrorEvent, ImaAdEventImpl(type, date, ad, adData)
