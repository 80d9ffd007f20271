package com.valsafen.android.core.player;

import com.valsafen.android.api.error.ErrorCode;

/**
 * Receives the result of a call into the player's core, or its error.
 */
public interface Callback<T> {
    void onSuccess(T result);

    void onError(ErrorCode errorCode, String errorMessage);
}
