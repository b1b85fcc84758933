/*
 * Fieldless payload, whose CREATOR skips any fields present and returns a new instance.
 */
package wearable.internal;

import android.os.Parcelable;

public final class ClockEvent extends EmptyPayload {
  public static final Parcelable.Creator<ClockEvent> CREATOR = new EmptyPayloadCreator<>(ClockEvent::new, ClockEvent.class);
}
