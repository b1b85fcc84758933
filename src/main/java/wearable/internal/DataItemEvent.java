/*
 * Carries no fields, and its CREATOR reads an empty object into a new instance.
 */
package wearable.internal;

import android.os.Parcelable;

public final class DataItemEvent extends EmptyPayload {
  public static final Parcelable.Creator<DataItemEvent> CREATOR = new EmptyPayloadCreator<>(DataItemEvent::new, DataItemEvent.class);
}
