/*
 * Builds a Gemius stream Player from the id, URL and project id, setting only the resolution on
 * its PlayerData.
 */
package com.lorletec.player

import com.gemius.sdk.stream.Player
import com.gemius.sdk.stream.PlayerData

class PlayerFactory {

  fun create(playerId: String, url: String, projectId: String, resolution: String): Player {
    val playerData = PlayerData()
    playerData.resolution = resolution
    return Player(playerId, url, projectId, playerData)
  }

}
