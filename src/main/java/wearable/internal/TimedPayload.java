/*
 * Carries no fields, and its CREATOR reads an empty object into a new instance.
 */
package wearable.internal;

import android.os.Parcelable;

public final class TimedPayload extends EmptyPayload {
  public static final Parcelable.Creator<TimedPayload> CREATOR = new EmptyPayloadCreator<>(TimedPayload::new, TimedPayload.class);
}
