// Stand-in for Google IMA's StreamDisplayContainer (the IMA SDK; see ImaSdkFactory): the view a DAI stream shows in
// and its player.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;

public final class StreamDisplayContainer {
    final VideoStreamPlayer player;

    StreamDisplayContainer(ViewGroup container, VideoStreamPlayer player) {
        this.player = player;
    }
}
