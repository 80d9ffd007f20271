package com.valsafen.android.api.event.ads

/** An ad began playing. */
interface AdBeginEvent : SingleAdEvent<AdBeginEvent>

/** An ad finished playing. */
interface AdEndEvent : SingleAdEvent<AdEndEvent>

/** An ad was skipped. */
interface AdSkipEvent : SingleAdEvent<AdSkipEvent>

/** An ad failed; [error] tells why. */
interface AdErrorEvent : SingleAdEvent<AdErrorEvent> {
    val error: String?
}

/** A quarter of an ad has played. */
interface AdFirstQuartileEvent : SingleAdEvent<AdFirstQuartileEvent>

/** Half of an ad has played. */
interface AdMidpointEvent : SingleAdEvent<AdMidpointEvent>

/** Three quarters of an ad have played. */
interface AdThirdQuartileEvent : SingleAdEvent<AdThirdQuartileEvent>

/** An ad was loaded. */
interface AdLoadedEvent : SingleAdEvent<AdLoadedEvent>

/** An ad's impression was counted. */
interface AdImpressionEvent : SingleAdEvent<AdImpressionEvent>

/** An ad was clicked. */
interface AdClickedEvent : SingleAdEvent<AdClickedEvent>

/** An ad was tapped. */
interface AdTappedEvent : SingleAdEvent<AdTappedEvent>

/** An ad was scheduled. */
interface AddAdEvent : SingleAdEvent<AddAdEvent>

/** An ad break was scheduled. */
interface AddAdBreakEvent : AdBreakEvent<AddAdBreakEvent>

/** An ad break was removed. */
interface RemoveAdBreakEvent : AdBreakEvent<RemoveAdBreakEvent>
