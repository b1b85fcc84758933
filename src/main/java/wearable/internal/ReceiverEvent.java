/*
 * Carries no fields, and its CREATOR reads an empty object into a new instance.
 */
package wearable.internal;

import android.os.Parcelable;

public final class ReceiverEvent extends EmptyPayload {
  public static final Parcelable.Creator<ReceiverEvent> CREATOR = new EmptyPayloadCreator<>(ReceiverEvent::new, ReceiverEvent.class);
}
