// Part of the Braze SDK stand-in: the feed storage of the current user. a(userId, cards) stores the cards and returns
// the feed update, or null when the cards are for another user than the current one.
package bo.app

import com.braze.events.FeedUpdatedEvent
import org.json.JSONArray

class FeedStorage(val currentUserId: String) {
  fun a(userId: String, cards: JSONArray): FeedUpdatedEvent? =
    if (userId != currentUserId) null
    else FeedUpdatedEvent(List(cards.length()) { cards.getJSONObject(it) }, userId)
}
