// Stand-in for the Gemius SDK's EventProgramData: the state sent with Player.programEvent.
package com.gemius.sdk.stream;

public class EventProgramData extends StreamData {
  public void setAutoPlay(boolean autoPlay) {
    put("autoPlay", autoPlay);
  }
}
