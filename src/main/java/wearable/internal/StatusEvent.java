/*
 * Writes an empty object, and its CREATOR returns a fresh instance on reading.
 */
package wearable.internal;

import android.os.Parcelable;

public final class StatusEvent extends EmptyPayload {
  public static final Parcelable.Creator<StatusEvent> CREATOR = new EmptyPayloadCreator<>(StatusEvent::new, StatusEvent.class);
}
