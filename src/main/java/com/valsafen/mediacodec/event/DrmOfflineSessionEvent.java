package com.valsafen.mediacodec.event;

import com.valsafen.android.api.cache.CachingTaskError;

import java.util.List;
import java.util.UUID;

/**
 * An offline licence was stored for these key ids, or could not be (the error).
 */
public final class DrmOfflineSessionEvent implements Event {
    private final List<UUID> keyIds;
    private final CachingTaskError error;

    public DrmOfflineSessionEvent(List<UUID> keyIds, CachingTaskError error) {
        this.keyIds = keyIds;
        this.error = error;
    }

    @Override
    public EventType<DrmOfflineSessionEvent> getType() {
        return MediaControllerEventTypes.DRMOFFLINESESSION;
    }

    public List<UUID> getKeyIds() {
        return keyIds;
    }

    public CachingTaskError getError() {
        return error;
    }
}
