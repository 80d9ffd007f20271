package com.valsafen.android.api.ads.ima

import com.valsafen.android.api.event.EventType

/**
 * The types of Google IMA's ad events, named as IMA's, and AD_ERROR for its errors.
 */
enum class GoogleImaAdEventType : EventType<GoogleImaAdEvent> {
    ALL_ADS_COMPLETED,
    AD_BREAK_FETCH_ERROR,
    CLICKED,
    COMPLETED,
    CUEPOINTS_CHANGED,
    CONTENT_PAUSE_REQUESTED,
    CONTENT_RESUME_REQUESTED,
    FIRST_QUARTILE,
    MIDPOINT,
    PAUSED,
    RESUMED,
    SKIPPED,
    STARTED,
    TAPPED,
    ICON_TAPPED,
    ICON_FALLBACK_IMAGE_CLOSED,
    THIRD_QUARTILE,
    LOADED,
    AD_PROGRESS,
    AD_BUFFERING,
    AD_BREAK_STARTED,
    AD_BREAK_ENDED,
    AD_ERROR,
}
