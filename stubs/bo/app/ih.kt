// Stand-in for the Braze SDK's feed manager (bo.app.ih): its messenger (b) and the feed storage (c).
package bo.app

class ih(val b: Any, val c: FeedStorage)
