/*
 * Acts as a SourceCacher whose methods all run on a JavaScript object in the bundled script,
 * reached through the NativeScript Runtime. The constructor binds the instance to that object.
 * Each method then packs its arguments into an Object array in parameter order and calls the
 * JavaScript method of the same name, telling Runtime which Java type to convert the result to.
 */
package com.valsafen.android.core.sbggen.cache;

import com.valsafen.android.core.cache.SourceCacher;
import com.tns.JavaScriptImplementation;
import com.tns.Runtime;

/**
 * Forwards the SourceCacher calls to its JavaScript implementation.
 */
@JavaScriptImplementation(javaScriptFile = "./player.bundle.js")
public class CoreSourceCacherBridge extends java.lang.Object implements com.tns.NativeScriptHashCodeProvider,SourceCacher  {
	public CoreSourceCacherBridge(){
		super();

				// Must run before any callJSMethod on this instance, because those calls dispatch
				// to the JavaScript object bound here.
				Runtime.initInstance(this);
	}

	/**
	 * Exposes java.lang.Object's identity comparison under a separate name that no override of
	 * equals replaces.
	 */
	public boolean equals__super(java.lang.Object other){
		return super.equals(other);
	}

	public double getBytes(){
		java.lang.Object[] args = new java.lang.Object[0];
		// Runtime converts the result to double and the boxed Double is unboxed on return, so a
		// null result throws NullPointerException.
		return (Double) Runtime.callJSMethod(this, "getBytes", double.class, args);
	}

	public double getBytesCached(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (Double) Runtime.callJSMethod(this, "getBytesCached", double.class, args);
	}

	public com.valsafen.android.core.player.TimeRanges getCached(){
		// Passes an empty argument array inline and returns the converted TimeRanges object as it
		// is, with no unboxing step.
		return (com.valsafen.android.core.player.TimeRanges) Runtime.callJSMethod(this, "getCached", com.valsafen.android.core.player.TimeRanges.class, new java.lang.Object[0]);
	}

	public double getDuration(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (Double) Runtime.callJSMethod(this, "getDuration", double.class, args);
	}

	public double getPercentageCached(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (Double) Runtime.callJSMethod(this, "getPercentageCached", double.class, args);
	}

	public double getSecondsCached(){
		java.lang.Object[] args = new java.lang.Object[0];
		return (Double) Runtime.callJSMethod(this, "getSecondsCached", double.class, args);
	}

	/**
	 * Returns Object's identity hash and pairs with equals__super.
	 */
	public int hashCode__super(){
		return super.hashCode();
	}

	public void init(java.lang.String id, com.valsafen.android.api.source.SourceDescription sourceDescription, com.valsafen.android.api.cache.CachingParameters cachingParameters, com.valsafen.android.core.jsenv.http.HttpClientBridge httpClient, com.valsafen.mediacodec.bridge.MediaControllerFactory mediaControllerFactory){
		// Array positions must match the order of the JavaScript init parameters: id, source
		// description, caching parameters, HTTP client, media controller factory.
		java.lang.Object[] args = new java.lang.Object[5];
		args[0] = id;
		args[1] = sourceDescription;
		args[2] = cachingParameters;
		args[3] = httpClient;
		args[4] = mediaControllerFactory;
		// void.class tells Runtime that no return value is expected, so the result is discarded.
		Runtime.callJSMethod(this, "init", void.class, args);
	}

	public void pause(){
		java.lang.Object[] args = new java.lang.Object[0];
		Runtime.callJSMethod(this, "pause", void.class, args);
	}

	public void removeAll(){
		java.lang.Object[] args = new java.lang.Object[0];
		Runtime.callJSMethod(this, "removeAll", void.class, args);
	}

	public void removeFiles(){
		java.lang.Object[] args = new java.lang.Object[0];
		Runtime.callJSMethod(this, "removeFiles", void.class, args);
	}

	public void renew(com.valsafen.android.api.source.drm.DRMConfiguration drmConfiguration){
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = drmConfiguration;
		Runtime.callJSMethod(this, "renew", void.class, args);
	}

	/**
	 * The Java listener object is passed through as the only argument.
	 */
	public void setEventsListener(com.valsafen.android.core.cache.SourceCacher.EventsListener eventsListener){
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = eventsListener;
		Runtime.callJSMethod(this, "setEventsListener", void.class, args);
	}

	public void start(){
		java.lang.Object[] args = new java.lang.Object[0];
		Runtime.callJSMethod(this, "start", void.class, args);
	}

}
