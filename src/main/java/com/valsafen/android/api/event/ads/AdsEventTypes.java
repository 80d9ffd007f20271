/*
 * Holds one event-type constant for each ad event, typed by the event interface or class its
 * listeners receive. Each constant is a separate anonymous EventType object, so no two of them are
 * the same object. The private constructor means the class only groups these constants.
 */
package com.valsafen.android.api.event.ads;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.ads3.AdBreakBeginEvent;
import com.valsafen.android.internal.ads3.AdBreakEndEvent;
import com.valsafen.android.internal.ads3.AdRemoveEvent;

/**
 * The types of the ads' events.
 */
public final class AdsEventTypes {
    /**
     * AdsApiWrapper.ALL_AD_EVENTS lists every constant here, so a new constant also belongs there
     * to keep that list complete.
     */
    public static final EventType<AddAdBreakEvent> ADD_AD_BREAK = new EventType<AddAdBreakEvent>() {};
    public static final EventType<RemoveAdBreakEvent> REMOVE_AD_BREAK = new EventType<RemoveAdBreakEvent>() {};
    public static final EventType<AddAdEvent> ADD_AD = new EventType<AddAdEvent>() {};
    /**
     * REMOVE_AD, AD_BREAK_BEGIN and AD_BREAK_END are typed by event classes from the internal ads3
     * package, not by interfaces of this package.
     */
    public static final EventType<AdRemoveEvent> REMOVE_AD = new EventType<AdRemoveEvent>() {};
    public static final EventType<AdLoadedEvent> AD_LOADED = new EventType<AdLoadedEvent>() {};
    public static final EventType<AdBreakBeginEvent> AD_BREAK_BEGIN = new EventType<AdBreakBeginEvent>() {};
    public static final EventType<AdBeginEvent> AD_BEGIN = new EventType<AdBeginEvent>() {};
    public static final EventType<AdImpressionEvent> AD_IMPRESSION = new EventType<AdImpressionEvent>() {};
    public static final EventType<AdFirstQuartileEvent> AD_FIRST_QUARTILE = new EventType<AdFirstQuartileEvent>() {};
    public static final EventType<AdMidpointEvent> AD_MIDPOINT = new EventType<AdMidpointEvent>() {};
    public static final EventType<AdThirdQuartileEvent> AD_THIRD_QUARTILE = new EventType<AdThirdQuartileEvent>() {};
    public static final EventType<AdClickedEvent> AD_CLICKED = new EventType<AdClickedEvent>() {};
    public static final EventType<AdTappedEvent> AD_TAPPED = new EventType<AdTappedEvent>() {};
    public static final EventType<AdSkipEvent> AD_SKIP = new EventType<AdSkipEvent>() {};
    public static final EventType<AdEndEvent> AD_END = new EventType<AdEndEvent>() {};
    public static final EventType<AdBreakEndEvent> AD_BREAK_END = new EventType<AdBreakEndEvent>() {};
    public static final EventType<AdErrorEvent> AD_ERROR = new EventType<AdErrorEvent>() {};

    private AdsEventTypes() {
    }
}
