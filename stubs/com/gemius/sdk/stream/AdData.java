// Stand-in for the Gemius SDK's AdData: an ad's description, sent with Player.newAd.
package com.gemius.sdk.stream;

public class AdData extends StreamData {
  public enum AdType { SPOT }

  public void setDuration(int duration) {
    put("duration", duration);
  }

  public void setAdType(AdType adType) {
    put("adType", adType);
  }

  public void addCustomParameter(String key, String value) {
    put(key, value);
  }
}
