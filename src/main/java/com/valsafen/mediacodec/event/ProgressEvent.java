package com.valsafen.mediacodec.event;

/**
 * Data was appended to a buffer; the clock's time then, in microseconds.
 */
public final class ProgressEvent implements Event {
    private final long currentTime;

    public ProgressEvent(long currentTime) {
        this.currentTime = currentTime;
    }

    @Override
    public EventType<ProgressEvent> getType() {
        return MediaControllerEventTypes.PROGRESS;
    }

    public long getCurrentTime() {
        return currentTime;
    }
}
