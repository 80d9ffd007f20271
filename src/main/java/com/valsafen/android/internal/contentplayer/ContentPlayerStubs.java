package com.valsafen.android.internal.contentplayer;

import kotlin.NotImplementedError;

public final class ContentPlayerStubs {

    @SuppressWarnings("ConstantConditions")
    public static Void throwShouldBeHandledAboveContentPlayer() {
        throw new NotImplementedError("Should be handled above the ContentPlayer");
    }

}
