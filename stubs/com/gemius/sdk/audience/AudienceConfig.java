// Stand-in for the Gemius SDK's AudienceConfig: where audience hits go and the script they count for.
package com.gemius.sdk.audience;

public final class AudienceConfig {
  private static final AudienceConfig singleton = new AudienceConfig();
  private volatile String hitCollectorHost;
  private volatile String scriptIdentifier;

  public static AudienceConfig getSingleton() {
    return singleton;
  }

  public void setHitCollectorHost(String host) {
    hitCollectorHost = host;
  }

  public void setScriptIdentifier(String identifier) {
    scriptIdentifier = identifier;
  }

  String getHitCollectorHost() {
    return hitCollectorHost;
  }

  String getScriptIdentifier() {
    return scriptIdentifier;
  }
}
