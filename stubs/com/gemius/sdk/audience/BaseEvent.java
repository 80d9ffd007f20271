// Stand-in for the Gemius SDK's BaseEvent: the type of an audience event.
package com.gemius.sdk.audience;

public abstract class BaseEvent {
  public enum EventType { FULL_PAGEVIEW }

  protected EventType eventType = EventType.FULL_PAGEVIEW;

  public void setEventType(EventType eventType) {
    this.eventType = eventType;
  }
}
