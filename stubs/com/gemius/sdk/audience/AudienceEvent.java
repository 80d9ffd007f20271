// Stand-in for the Gemius SDK's AudienceEvent: sent as a hit to the configured hit collector with the script
// identifier, the event type and the extra parameters.
package com.gemius.sdk.audience;

import android.content.Context;

import com.gemius.sdk.GemiusSdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AudienceEvent extends BaseEvent {
  private final Map<String, String> extraParameters = new LinkedHashMap<>();

  public AudienceEvent(Context context) {}

  public void addExtraParameter(String key, String value) {
    extraParameters.put(key, value);
  }

  public void sendEvent() {
    AudienceConfig config = AudienceConfig.getSingleton();
    Map<String, String> parameters = new LinkedHashMap<>();
    parameters.put("id", config.getScriptIdentifier());
    parameters.put("et", eventType.name());
    parameters.putAll(extraParameters);
    GemiusSdk.hit(config.getHitCollectorHost(), parameters);
  }
}
