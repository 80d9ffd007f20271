// Part of the Gemius SDK stand-in: the parameters a stream call carries in its hit.
package com.gemius.sdk.stream;

import java.util.LinkedHashMap;
import java.util.Map;

abstract class StreamData {
  final Map<String, String> parameters = new LinkedHashMap<>();

  void put(String name, Object value) {
    parameters.put(name, String.valueOf(value));
  }

  public void setVolume(int volume) {
    put("volume", volume);
  }
}
