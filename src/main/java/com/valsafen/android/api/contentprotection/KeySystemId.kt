package com.valsafen.android.api.contentprotection

/**
 * The key systems a content protection integration can serve.
 */
enum class KeySystemId {
    /**
     * The system id of PlayReady is kept in playReadyUuid.
     */
    WIDEVINE,
    PLAYREADY,
    FAIRPLAY,
}
