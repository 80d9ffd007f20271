// Stand-in for Google IMA's AdsRenderingSettings (the IMA SDK; see ImaSdkFactory): the stand-in renders the ads as its
// VideoAdPlayer does and reads no settings.
package com.google.ads.interactivemedia.v3.api;

public interface AdsRenderingSettings {
}
