package com.valsafen.android.internal.ads.ima

import com.valsafen.android.api.ads.ima.GoogleImaAdEvent
import com.valsafen.android.api.ads.ima.GoogleImaAdEventType
import java.util.Date

internal open class ImaAdEventImpl(
    override val type: GoogleImaAdEventType,
    override val date: Date,
    override val ad: ImaAdImpl?,
    override val adData: Map<String, String>?
) : GoogleImaAdEvent
