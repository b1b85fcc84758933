/*
 * Payload without fields, whose CREATOR rebuilds it through EmptyPayloadCreator and the
 * constructor reference.
 */
package wearable.internal;

import android.os.Parcelable;

public final class CapabilityEvent extends EmptyPayload {
  public static final Parcelable.Creator<CapabilityEvent> CREATOR = new EmptyPayloadCreator<>(CapabilityEvent::new, CapabilityEvent.class);
}
