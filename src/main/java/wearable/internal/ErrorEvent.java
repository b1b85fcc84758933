/*
 * Writes an empty object, and its CREATOR returns a fresh instance on reading.
 */
package wearable.internal;

import android.os.Parcelable;

public final class ErrorEvent extends EmptyPayload {
  public static final Parcelable.Creator<ErrorEvent> CREATOR = new EmptyPayloadCreator<>(ErrorEvent::new, ErrorEvent.class);
}
