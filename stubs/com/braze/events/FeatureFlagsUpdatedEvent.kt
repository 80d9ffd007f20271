// Stand-in for the Braze SDK's FeatureFlagsUpdatedEvent: the current feature flags, published to subscribers.
package com.braze.events

import com.braze.models.FeatureFlag

class FeatureFlagsUpdatedEvent(val featureFlags: List<FeatureFlag>)
