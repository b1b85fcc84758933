/*
 * Carries no fields, and its CREATOR reads an empty object into a new instance.
 */
package wearable.internal;

import android.os.Parcelable;

public final class DataEvent extends EmptyPayload {
  public static final Parcelable.Creator<DataEvent> CREATOR = new EmptyPayloadCreator<>(DataEvent::new, DataEvent.class);
}
