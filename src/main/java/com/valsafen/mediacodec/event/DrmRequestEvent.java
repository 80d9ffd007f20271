package com.valsafen.mediacodec.event;

import com.valsafen.mediacodec.drm.widevine.DrmInfo;

/**
 * The media holds protected content: the core is asked to get a licence for it.
 */
public final class DrmRequestEvent implements Event {
    private final DrmInfo drmInfo;

    public DrmRequestEvent(DrmInfo drmInfo) {
        this.drmInfo = drmInfo;
    }

    @Override
    public EventType<DrmRequestEvent> getType() {
        return MediaControllerEventTypes.DRMREQUEST;
    }

    public DrmInfo getDrmInfo() {
        return drmInfo;
    }
}
