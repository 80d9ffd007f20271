// Stand-in for the Gemius SDK's EventAdData: the state sent with Player.adEvent.
package com.gemius.sdk.stream;

public class EventAdData extends EventProgramData {
  public void setAdDuration(int adDuration) {
    put("adDuration", adDuration);
  }

  public void setAdPosition(int adPosition) {
    put("adPosition", adPosition);
  }

  public void setBreakSize(int breakSize) {
    put("breakSize", breakSize);
  }
}
