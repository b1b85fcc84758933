/*
 * Payload without fields, whose CREATOR rebuilds it through EmptyPayloadCreator and the
 * constructor reference.
 */
package wearable.internal;

import android.os.Parcelable;

public final class ConnectionRequest extends EmptyPayload {
  public static final Parcelable.Creator<ConnectionRequest> CREATOR = new EmptyPayloadCreator<>(ConnectionRequest::new, ConnectionRequest.class);
}
