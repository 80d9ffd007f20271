package com.valsafen.mediacodec.bridge;

import com.valsafen.android.internal.lifecycle.LifeCycleRegistry;
import com.valsafen.android.internal.mediacodec2.MediaControllerImpl;

/**
 * Makes the media controllers the player's core asks for; they follow the app's life cycle.
 */
public class MediaControllerFactory {
    private final LifeCycleRegistry lifeCycleRegistry;

    public MediaControllerFactory() {
        this(new LifeCycleRegistry());
    }

    public MediaControllerFactory(LifeCycleRegistry lifeCycleRegistry) {
        this.lifeCycleRegistry = lifeCycleRegistry;
    }

    public MediaController createMediaController() {
        return new MediaControllerImpl(lifeCycleRegistry);
    }
}
