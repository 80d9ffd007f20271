package com.valsafen.mediacodec.event;

import com.valsafen.mediacodec.drm.widevine.DrmInfo;

/**
 * Asks for a licence when the media names protection data.
 */
public interface DrmRequestEventHelper {
    void dispatchRequestEvent(DrmInfo drmInfo);
}
