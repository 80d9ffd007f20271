// Stand-in for the Gemius SDK's PlayerData: what a stream player reports about itself.
package com.gemius.sdk.stream;

public class PlayerData extends StreamData {
  public String getResolution() {
    return parameters.get("resolution");
  }

  public void setResolution(String resolution) {
    put("resolution", resolution);
  }
}
