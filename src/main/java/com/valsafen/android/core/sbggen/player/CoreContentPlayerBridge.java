/*
 * Makes the CoreContentPlayer calls available to Java by forwarding each one to the JavaScript
 * object bound to this instance through the NativeScript runtime. Every method packs its
 * arguments, in declared order, into an Object array and passes it to Runtime.callJSMethod with
 * the JavaScript method name and the class it expects back; the JavaScript side does the work.
 * Most reads come in pairs: one returns a public API type, and a ...Bridge variant returns a core
 * bridge interface under another JavaScript name. The constructor binds the instance before any
 * call can be made on it.
 */
package com.valsafen.android.core.sbggen.player;

import com.valsafen.android.core.player.CoreContentPlayer;
import com.tns.JavaScriptImplementation;
import com.tns.Runtime;

/**
 * Forwards the CoreContentPlayer calls to its JavaScript implementation.
 */
@JavaScriptImplementation(javaScriptFile = "./player.bundle.js")
public class CoreContentPlayerBridge extends java.lang.Object implements com.tns.NativeScriptHashCodeProvider,CoreContentPlayer  {
	/**
	 * Runtime.initInstance runs right after super(), so this Java object is tied to its
	 * implementation in player.bundle.js before any forwarded call reaches it.
	 */
	public CoreContentPlayerBridge(){
		super();

				Runtime.initInstance(this);
	}

	/**
	 * Returns java.lang.Object's identity-based equals, bypassing any override, for the
	 * NativeScriptHashCodeProvider role this class takes.
	 */
	public boolean equals__super(java.lang.Object other){
		return super.equals(other);
	}

	/**
	 * Object's own identity hash code, bypassing any override; it pairs with equals__super, so
	 * objects that are equal by identity share a hash.
	 */
	public int hashCode__super(){
		return super.hashCode();
	}

	/**
	 * Shares the JavaScript name "destroy" with the ResultCallback overload; both send a
	 * one-element array holding only the callback, so the JavaScript method gets the same shape
	 * from either.
	 */
	public void destroy(com.valsafen.android.core.player.Callback<java.lang.String> callback){
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = callback;
		Runtime.callJSMethod(this, "destroy", void.class, args);
	}

	/**
	 * Reaches the same JavaScript method as the Callback<String> overload; only the Java type of
	 * the callback differs.
	 */
	public void destroy(com.valsafen.android.internal.util.ResultCallback<java.lang.Void> resultCallback){
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = resultCallback;
		Runtime.callJSMethod(this, "destroy", void.class, args);
	}

	/**
	 * A zero-length array stands for no arguments, and the returned object is cast to the public
	 * Abr type.
	 */
	public com.valsafen.android.api.abr.Abr getAbr(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (com.valsafen.android.api.abr.Abr) Runtime.callJSMethod(this, "getAbr", com.valsafen.android.api.abr.Abr.class, args);
	}

	/**
	 * Core-side counterpart of getAbr: the AbrControllerBridge that exposes strategy, target
	 * buffer and initial bitrate.
	 */
	public com.valsafen.android.core.player.abr.AbrControllerBridge getAbrControllerBridge(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (com.valsafen.android.core.player.abr.AbrControllerBridge) Runtime.callJSMethod(this, "getAbrControllerBridge", com.valsafen.android.core.player.abr.AbrControllerBridge.class, args);
	}

	/**
	 * Audio tracks as a MediaTrackListBridge; getVideoTrackListBridge returns the video tracks
	 * through the same interface.
	 */
	public com.valsafen.android.core.player.track.MediaTrackListBridge getAudioTrackListBridge(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (com.valsafen.android.core.player.track.MediaTrackListBridge) Runtime.callJSMethod(this, "getAudioTrackListBridge", com.valsafen.android.core.player.track.MediaTrackListBridge.class, args);
	}

	/**
	 * Buffered ranges as the public TimeRanges type; getBufferedBridge asks the JavaScript side
	 * for the core's TimeRanges view instead.
	 */
	public com.valsafen.android.api.timerange.TimeRanges getBuffered(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (com.valsafen.android.api.timerange.TimeRanges) Runtime.callJSMethod(this, "getBuffered", com.valsafen.android.api.timerange.TimeRanges.class, args);
	}

	/**
	 * The core TimeRanges are read by index from 0 to getLength() minus one, each index with a
	 * start and an end.
	 */
	public com.valsafen.android.core.player.TimeRanges getBufferedBridge(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (com.valsafen.android.core.player.TimeRanges) Runtime.callJSMethod(this, "getBufferedBridge", com.valsafen.android.core.player.TimeRanges.class, args);
	}

	/**
	 * Program date time as a java.util.Date; getCurrentProgramDateTimeEpoch asks for the same time
	 * as a Long.
	 */
	public java.util.Date getCurrentProgramDateTime(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (java.util.Date) Runtime.callJSMethod(this, "getCurrentProgramDateTime", java.util.Date.class, args);
	}

	/**
	 * Returned as a boxed Long, which, unlike a primitive, can carry null through to the caller.
	 */
	public java.lang.Long getCurrentProgramDateTimeEpoch(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (java.lang.Long) Runtime.callJSMethod(this, "getCurrentProgramDateTimeEpoch", java.lang.Long.class, args);
	}

	/**
	 * The result comes back boxed and is cast to Double, then unboxed to double, so a null from
	 * the JavaScript side would throw NullPointerException here.
	 */
	public double getCurrentTime(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (Double) Runtime.callJSMethod(this, "getCurrentTime", double.class, args);
	}

	/**
	 * Returns the duration with the same boxed-then-unboxed handling as getCurrentTime.
	 */
	public double getDuration(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (Double) Runtime.callJSMethod(this, "getDuration", double.class, args);
	}

	/**
	 * callJSMethod is told String.class, so the JavaScript value is handed back as a Java String.
	 */
	public java.lang.String getError(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (java.lang.String) Runtime.callJSMethod(this, "getError", java.lang.String.class, args);
	}

	public com.valsafen.android.api.hesp.HespApi getHespApi(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (com.valsafen.android.api.hesp.HespApi) Runtime.callJSMethod(this, "getHespApi", com.valsafen.android.api.hesp.HespApi.class, args);
	}

	/**
	 * Public LatencyManager; getLatencyManagerBridge asks for the core's LatencyManagerBridge
	 * under a separate JavaScript name.
	 */
	public com.valsafen.android.api.latency.LatencyManager getLatencyManager(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (com.valsafen.android.api.latency.LatencyManager) Runtime.callJSMethod(this, "getLatencyManager", com.valsafen.android.api.latency.LatencyManager.class, args);
	}

	public com.valsafen.android.core.player.latency.LatencyManagerBridge getLatencyManagerBridge(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (com.valsafen.android.core.player.latency.LatencyManagerBridge) Runtime.callJSMethod(this, "getLatencyManagerBridge", com.valsafen.android.core.player.latency.LatencyManagerBridge.class, args);
	}

	/**
	 * Public Metrics; getMetricsBridge gives the core's MetricsBridge through its own JavaScript
	 * method.
	 */
	public com.valsafen.android.api.metrics.Metrics getMetrics(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (com.valsafen.android.api.metrics.Metrics) Runtime.callJSMethod(this, "getMetrics", com.valsafen.android.api.metrics.Metrics.class, args);
	}

	public com.valsafen.android.core.player.metrics.MetricsBridge getMetricsBridge(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (com.valsafen.android.core.player.metrics.MetricsBridge) Runtime.callJSMethod(this, "getMetricsBridge", com.valsafen.android.core.player.metrics.MetricsBridge.class, args);
	}

	/**
	 * Unboxed from Double, as in getCurrentTime.
	 */
	public double getPlaybackRate(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (Double) Runtime.callJSMethod(this, "getPlaybackRate", double.class, args);
	}

	/**
	 * Played ranges as the public type; getPlayedBridge returns the core TimeRanges view of them.
	 */
	public com.valsafen.android.api.timerange.TimeRanges getPlayed(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (com.valsafen.android.api.timerange.TimeRanges) Runtime.callJSMethod(this, "getPlayed", com.valsafen.android.api.timerange.TimeRanges.class, args);
	}

	public com.valsafen.android.core.player.TimeRanges getPlayedBridge(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (com.valsafen.android.core.player.TimeRanges) Runtime.callJSMethod(this, "getPlayedBridge", com.valsafen.android.core.player.TimeRanges.class, args);
	}

	/**
	 * Preload as the PreloadType enum; getPreloadString asks for it as a String, and setPreload
	 * and setPreloadString mirror this pair.
	 */
	public com.valsafen.android.api.player.PreloadType getPreload(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (com.valsafen.android.api.player.PreloadType) Runtime.callJSMethod(this, "getPreload", com.valsafen.android.api.player.PreloadType.class, args);
	}

	public java.lang.String getPreloadString(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (java.lang.String) Runtime.callJSMethod(this, "getPreloadString", java.lang.String.class, args);
	}

	/**
	 * ReadyState as an enum; getReadyStateNum asks for the same state as an int.
	 */
	public com.valsafen.android.api.player.ReadyState getReadyState(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (com.valsafen.android.api.player.ReadyState) Runtime.callJSMethod(this, "getReadyState", com.valsafen.android.api.player.ReadyState.class, args);
	}

	/**
	 * Cast to Integer and then unboxed, so a null result would throw NullPointerException.
	 */
	public int getReadyStateNum(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (Integer) Runtime.callJSMethod(this, "getReadyStateNum", int.class, args);
	}

	/**
	 * Seekable ranges as the public type; getSeekableBridge gives the core TimeRanges view of
	 * them.
	 */
	public com.valsafen.android.api.timerange.TimeRanges getSeekable(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (com.valsafen.android.api.timerange.TimeRanges) Runtime.callJSMethod(this, "getSeekable", com.valsafen.android.api.timerange.TimeRanges.class, args);
	}

	public com.valsafen.android.core.player.TimeRanges getSeekableBridge(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (com.valsafen.android.core.player.TimeRanges) Runtime.callJSMethod(this, "getSeekableBridge", com.valsafen.android.core.player.TimeRanges.class, args);
	}

	public com.valsafen.android.api.source.SourceDescription getSource(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (com.valsafen.android.api.source.SourceDescription) Runtime.callJSMethod(this, "getSource", com.valsafen.android.api.source.SourceDescription.class, args);
	}

	/**
	 * Whatever object the JavaScript side returns is cast to android.view.Surface.
	 */
	public android.view.Surface getSurface(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (android.view.Surface) Runtime.callJSMethod(this, "getSurface", android.view.Surface.class, args);
	}

	/**
	 * The core's text tracks, read through TextTrackListBridge by index.
	 */
	public com.valsafen.android.core.player.track.texttrack.TextTrackListBridge getTextTrackListBridge(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (com.valsafen.android.core.player.track.texttrack.TextTrackListBridge) Runtime.callJSMethod(this, "getTextTrackListBridge", com.valsafen.android.core.player.track.texttrack.TextTrackListBridge.class, args);
	}

	/**
	 * An Integer from the JavaScript side is unboxed to int; getVideoWidth works the same way.
	 */
	public int getVideoHeight(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (Integer) Runtime.callJSMethod(this, "getVideoHeight", int.class, args);
	}

	/**
	 * Video tracks through the same MediaTrackListBridge interface used for audio.
	 */
	public com.valsafen.android.core.player.track.MediaTrackListBridge getVideoTrackListBridge(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (com.valsafen.android.core.player.track.MediaTrackListBridge) Runtime.callJSMethod(this, "getVideoTrackListBridge", com.valsafen.android.core.player.track.MediaTrackListBridge.class, args);
	}

	public int getVideoWidth(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (Integer) Runtime.callJSMethod(this, "getVideoWidth", int.class, args);
	}

	public double getVolume(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (Double) Runtime.callJSMethod(this, "getVolume", double.class, args);
	}

	/**
	 * Passes the configuration, root container, HTTP client bridge and media controller factory at
	 * indexes 0 to 3; the array order is the order in which the JavaScript method receives them.
	 */
	public void initJs(com.valsafen.android.core.player.configuration.PlayerConfiguration playerConfiguration, com.valsafen.android.core.player.track.MediaPlayerContainer rootContainer, com.valsafen.android.core.jsenv.http.HttpClientBridge httpClientBridge, com.valsafen.mediacodec.bridge.MediaControllerFactory mediaControllerFactory){
		java.lang.Object[] args = new java.lang.Object[4];
		args[0] = playerConfiguration;
		args[1] = rootContainer;
		args[2] = httpClientBridge;
		args[3] = mediaControllerFactory;
		Runtime.callJSMethod(this, "initJs", void.class, args);
	}

	/**
	 * The Boolean result is unboxed, as it is in isMuted, isPaused and isSeeking.
	 */
	public boolean isEnded(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (Boolean) Runtime.callJSMethod(this, "isEnded", boolean.class, args);
	}

	public boolean isMuted(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (Boolean) Runtime.callJSMethod(this, "isMuted", boolean.class, args);
	}

	public boolean isPaused(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (Boolean) Runtime.callJSMethod(this, "isPaused", boolean.class, args);
	}

	public boolean isSeeking(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (Boolean) Runtime.callJSMethod(this, "isSeeking", boolean.class, args);
	}

	/**
	 * No arguments and no result: void.class tells the runtime nothing is expected back, as it
	 * does for play.
	 */
	public void pause(){
		java.lang.Object[] args = new java.lang.Object[0];
		Runtime.callJSMethod(this, "pause", void.class, args);
	}

	public void play(){
		java.lang.Object[] args = new java.lang.Object[0];
		Runtime.callJSMethod(this, "play", void.class, args);
	}

	/**
	 * Same overload pattern as destroy: both reset variants call the JavaScript "reset" with the
	 * callback as the only argument.
	 */
	public void reset(com.valsafen.android.core.player.Callback<java.lang.String> callback){
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = callback;
		Runtime.callJSMethod(this, "reset", void.class, args);
	}

	public void reset(com.valsafen.android.internal.util.ResultCallback<java.lang.Void> resultCallback){
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = resultCallback;
		Runtime.callJSMethod(this, "reset", void.class, args);
	}

	/**
	 * Hands the AspectRatio object itself to the JavaScript side.
	 */
	public void setAspectRatio(com.valsafen.android.api.player.AspectRatio newValue){
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = newValue;
		Runtime.callJSMethod(this, "setAspectRatio", void.class, args);
	}

	public void setCurrentProgramDateTime(java.util.Date date){
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = date;
		Runtime.callJSMethod(this, "setCurrentProgramDateTime", void.class, args);
	}

	/**
	 * The primitive long is autoboxed into a Long when it is stored in the Object array.
	 */
	public void setCurrentProgramDateTimeEpoch(long epochTimeMillis){
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = epochTimeMillis;
		Runtime.callJSMethod(this, "setCurrentProgramDateTimeEpoch", void.class, args);
	}

	/**
	 * The double is autoboxed to Double in the array; setMuted, setPlaybackRate and setVolume pass
	 * their primitives the same way.
	 */
	public void setCurrentTime(double newValue){
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = newValue;
		Runtime.callJSMethod(this, "setCurrentTime", void.class, args);
	}

	/**
	 * The listener object is passed to the JavaScript side as it is.
	 */
	public void setEventsListener(com.valsafen.android.core.player.CoreContentPlayer.EventsListener listener){
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = listener;
		Runtime.callJSMethod(this, "setEventsListener", void.class, args);
	}

	public void setMuted(boolean newValue){
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = newValue;
		Runtime.callJSMethod(this, "setMuted", void.class, args);
	}

	public void setPlaybackRate(double rate){
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = rate;
		Runtime.callJSMethod(this, "setPlaybackRate", void.class, args);
	}

	public void setPreload(com.valsafen.android.api.player.PreloadType newValue){
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = newValue;
		Runtime.callJSMethod(this, "setPreload", void.class, args);
	}

	public void setPreloadString(java.lang.String preloadString){
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = preloadString;
		Runtime.callJSMethod(this, "setPreloadString", void.class, args);
	}

	/**
	 * Object form of setSource: the description, the config and the ResultCallback at indexes 0, 1
	 * and 2.
	 */
	public void setSource(com.valsafen.android.api.source.SourceDescription sourceDescription, com.valsafen.android.api.ValsaFenConfig config, com.valsafen.android.internal.util.ResultCallback<java.lang.Void> resultCallback){
		java.lang.Object[] args = new java.lang.Object[3];
		args[0] = sourceDescription;
		args[1] = config;
		args[2] = resultCallback;
		Runtime.callJSMethod(this, "setSource", void.class, args);
	}

	/**
	 * JSON form under the same JavaScript name "setSource": strings and a Callback<String> at the
	 * same three positions, so the JavaScript method receives strings where the other overload
	 * sends objects.
	 */
	public void setSource(java.lang.String sourceDescriptionJSON, java.lang.String configJSON, com.valsafen.android.core.player.Callback<java.lang.String> callback){
		java.lang.Object[] args = new java.lang.Object[3];
		args[0] = sourceDescriptionJSON;
		args[1] = configJSON;
		args[2] = callback;
		Runtime.callJSMethod(this, "setSource", void.class, args);
	}

	/**
	 * The Surface is handed over as it is; getSurface asks the JavaScript side for one back.
	 */
	public void setSurface(android.view.Surface surface){
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = surface;
		Runtime.callJSMethod(this, "setSurface", void.class, args);
	}

	public void setVolume(double newValue){
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = newValue;
		Runtime.callJSMethod(this, "setVolume", void.class, args);
	}

}
