/*
 * Carries no fields, and its CREATOR reads an empty object into a new instance.
 */
package wearable.internal;

import android.os.Parcelable;

public final class PeerEvent extends EmptyPayload {
  public static final Parcelable.Creator<PeerEvent> CREATOR = new EmptyPayloadCreator<>(PeerEvent::new, PeerEvent.class);
}
