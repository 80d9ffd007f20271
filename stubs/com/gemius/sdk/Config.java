// Stand-in for the Gemius SDK's Config: the app info every hit carries, and whether user tracking is enabled.
package com.gemius.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Config {
  private static volatile Map<String, String> appInfo = new LinkedHashMap<>();
  private static volatile boolean userTrackingEnabled = true;

  private Config() {}

  public static void setAppInfo(String name, String version) {
    Map<String, String> info = new LinkedHashMap<>();
    info.put("appName", name);
    info.put("appVersion", version);
    appInfo = info;
  }

  public static void setUserTrackingEnabled(boolean enabled) {
    userTrackingEnabled = enabled;
  }

  static Map<String, String> getAppInfo() {
    return appInfo;
  }

  static boolean isUserTrackingEnabled() {
    return userTrackingEnabled;
  }
}
