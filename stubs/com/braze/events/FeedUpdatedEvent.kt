// Stand-in for the Braze SDK's FeedUpdatedEvent: the news feed cards of a user, published to subscribers.
package com.braze.events

import org.json.JSONObject

class FeedUpdatedEvent(val cards: List<JSONObject>, val userId: String)
