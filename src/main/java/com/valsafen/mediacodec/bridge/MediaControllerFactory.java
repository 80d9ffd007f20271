package com.valsafen.mediacodec.bridge;

import com.valsafen.android.internal.lifecycle.LifeCycleRegistry;

/**
 * Makes the media controllers the player's core asks for; they follow the app's life cycle.
 */
public class MediaControllerFactory {
    private final LifeCycleRegistry lifeCycleRegistry;

    public MediaControllerFactory(LifeCycleRegistry lifeCycleRegistry) {
        this.lifeCycleRegistry = lifeCycleRegistry;
    }
}
