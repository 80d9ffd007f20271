/*
 * Declares the typed keys of the THEOlive events, each constant an instance of its own anonymous
 * EventType subclass whose type argument names the event interface it carries. The publication
 * keys cover a channel's load start, its loaded state and its offline state.
 */
package com.valsafen.android.api.event.player.theolive;

import com.valsafen.android.api.event.EventType;

/**
 * The types of the THEOlive events.
 */
public final class TheoLiveEventTypes {
    public static final EventType<PublicationLoadStartEvent> PUBLICATIONLOADSTART = new EventType<PublicationLoadStartEvent>() {};
    public static final EventType<PublicationLoadedEvent> PUBLICATIONLOADED = new EventType<PublicationLoadedEvent>() {};
    public static final EventType<PublicationOfflineEvent> PUBLICATIONOFFLINE = new EventType<PublicationOfflineEvent>() {};
    /**
     * IntentToFallbackEvent and the two bad-network-mode events have no import, so they resolve
     * from this same package.
     */
    public static final EventType<IntentToFallbackEvent> INTENTTOFALLBACK = new EventType<IntentToFallbackEvent>() {};
    public static final EventType<EnterBadNetworkModeEvent> ENTERBADNETWORKMODE = new EventType<EnterBadNetworkModeEvent>() {};
    public static final EventType<ExitBadNetworkModeEvent> EXITBADNETWORKMODE = new EventType<ExitBadNetworkModeEvent>() {};

    /**
     * Private so the class is never instantiated.
     */
    private TheoLiveEventTypes() {
    }
}
