/*
 * Keeps Player objects in a process-wide map keyed by random UUID tokens, so callers hold a string
 * and later look up or remove the player.
 */
package com.lorletec.player

import com.gemius.sdk.stream.Player
import java.util.UUID

object PlayerStore {

  private val store = mutableMapOf<String, Player>()

  fun store(player: Player): String {
    var token = UUID.randomUUID().toString()
    // Draws a new token on collision, so storing never overwrites an existing player.
    while (store.keys.contains(token)) {
      token = UUID.randomUUID().toString()
    }
    store[token] = player
    return token
  }

  /**
   * Returns null for an unknown or removed token.
   */
  fun getPlayer(playerToken: String) = store[playerToken]

  fun remove(playerToken: String) {
    store.remove(playerToken)
  }

  fun removeAll() = store.clear()

}
