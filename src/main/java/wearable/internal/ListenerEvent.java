/*
 * Fieldless payload, whose CREATOR skips any fields present and returns a new instance.
 */
package wearable.internal;

import android.os.Parcelable;

public final class ListenerEvent extends EmptyPayload {
  public static final Parcelable.Creator<ListenerEvent> CREATOR = new EmptyPayloadCreator<>(ListenerEvent::new, ListenerEvent.class);
}
