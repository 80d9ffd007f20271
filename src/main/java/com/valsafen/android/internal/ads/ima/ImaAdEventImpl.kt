/*
 * Wraps an IMA ad event's type and date in the shared BaseEvent and adds the affected ad, which
 * may be null, and its ad data.
 */
package com.valsafen.android.internal.ads.ima

import com.valsafen.android.api.ads.ima.GoogleImaAdEvent
import com.valsafen.android.api.ads.ima.GoogleImaAdEventType
import com.valsafen.android.internal.dispatch.BaseEvent
import java.util.Date

internal open class ImaAdEventImpl(
    type: GoogleImaAdEventType,
    date: Date,
    override val ad: ImaAdImpl?,
    override val adData: Map<String, String>?
) : BaseEvent<GoogleImaAdEvent>(type, date), GoogleImaAdEvent
