// Stand-in for the Gemius SDK's stream Player: each call is sent as a hit to the player's hit collector url with the
// player and project ids, the player data, the call, its ids and offset, the event type and every parameter set.
package com.gemius.sdk.stream;

import android.content.Context;

import com.gemius.sdk.GemiusSdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class Player {
  public enum EventType { PLAY, PAUSE, SEEK, CHANGE_VOL, COMPLETE, BREAK, CLOSE }

  private final String playerId;
  private final String url;
  private final String projectId;
  private final PlayerData playerData;
  private Context context;

  public Player(String playerId, String url, String projectId, PlayerData playerData) {
    this.playerId = playerId;
    this.url = url;
    this.projectId = projectId;
    this.playerData = playerData;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public void newProgram(String programId, ProgramData data) {
    send("newProgram", programId, null, null, null, data);
  }

  public void programEvent(String programId, int offset, EventType type, EventProgramData data) {
    send("programEvent", programId, null, offset, type, data);
  }

  public void newAd(String adId, AdData data) {
    send("newAd", null, adId, null, null, data);
  }

  public void adEvent(String programId, String adId, int offset, EventType type, EventAdData data) {
    send("adEvent", programId, adId, offset, type, data);
  }

  private void send(String call, String programId, String adId, Integer offset, EventType type, StreamData data) {
    Map<String, String> hit = new LinkedHashMap<>();
    hit.put("player", playerId);
    hit.put("project", projectId);
    hit.putAll(playerData.parameters);
    hit.put("call", call);
    if (programId != null) hit.put("program", programId);
    if (adId != null) hit.put("ad", adId);
    if (offset != null) hit.put("offset", offset.toString());
    if (type != null) hit.put("event", type.name());
    hit.putAll(data.parameters);
    GemiusSdk.hit(url, hit);
  }
}
