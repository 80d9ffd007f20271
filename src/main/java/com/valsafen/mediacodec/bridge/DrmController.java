package com.valsafen.mediacodec.bridge;

import com.valsafen.android.core.player.Callback;

/**
 * The DRM side of a media controller: Widevine sessions the core opens, and offline licences.
 */
public interface DrmController {
    boolean createDrmOfflineSession(byte[] initData);

    DrmSession openSession(String sessionType, Callback<DrmSession> callback);

    void setCreatingOfflineLicense();
}
