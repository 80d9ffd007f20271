// Stand-in for Google IMA's AdProgressInfo (the IMA SDK; see ImaSdkFactory): no code here reads one, and the
// stand-in's AdsManager gives none.
package com.google.ads.interactivemedia.v3.api;

public interface AdProgressInfo {
}
