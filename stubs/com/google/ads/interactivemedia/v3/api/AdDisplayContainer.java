// Stand-in for Google IMA's AdDisplayContainer (the IMA SDK; see ImaSdkFactory): the view the ads show in, their
// player, and the friendly obstructions over them.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

public final class AdDisplayContainer {
    final VideoAdPlayer player;
    final List<FriendlyObstruction> obstructions = new ArrayList<>();

    /**
     * The view is dropped here, while IMA's getAdContainer returns it.
     */
    AdDisplayContainer(ViewGroup container, VideoAdPlayer player) {
        this.player = player;
    }

    public void registerFriendlyObstruction(FriendlyObstruction obstruction) {
        obstructions.add(obstruction);
    }

    public void unregisterAllFriendlyObstructions() {
        obstructions.clear();
    }

    public void destroy() {
        obstructions.clear();
    }
}
