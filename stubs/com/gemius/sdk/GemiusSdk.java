// Stand-in for the Gemius SDK (com.gemius.sdk), which is not served. Audience events and stream calls become hits:
// HTTP GET requests to <hit collector>/hit carrying their parameters and the app info; an address with a scheme is
// used as it is, others get https://. No hit goes out before init or while user tracking is disabled.
package com.gemius.sdk;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GemiusSdk {
  private static volatile Context context;
  private static final ExecutorService sender = Executors.newSingleThreadExecutor();

  private GemiusSdk() {}

  public static void init(Context context) {
    GemiusSdk.context = context.getApplicationContext();
  }

  /** Sends a hit with these parameters to the hit collector at host. */
  public static void hit(String host, Map<String, String> parameters) {
    if (context == null || !Config.isUserTrackingEnabled() || host == null) {
      return;
    }
    Map<String, String> all = new LinkedHashMap<>(parameters);
    all.putAll(Config.getAppInfo());
    StringBuilder url = new StringBuilder(host.contains("://") ? host : "https://" + host).append("/hit");
    char separator = '?';
    for (Map.Entry<String, String> entry : all.entrySet()) {
      url.append(separator).append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8))
          .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8));
      separator = '&';
    }
    sender.execute(() -> {
      try {
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.getResponseCode();
        connection.disconnect();
      } catch (IOException e) {
        Log.w("GemiusSdk", "hit not delivered: " + e);
      }
    });
  }
}
