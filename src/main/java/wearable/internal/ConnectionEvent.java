/*
 * Payload without fields, whose CREATOR rebuilds it through EmptyPayloadCreator and the
 * constructor reference.
 */
package wearable.internal;

import android.os.Parcelable;

public final class ConnectionEvent extends EmptyPayload {
  public static final Parcelable.Creator<ConnectionEvent> CREATOR = new EmptyPayloadCreator<>(ConnectionEvent::new, ConnectionEvent.class);
}
