/*
 * Payload without fields, whose CREATOR rebuilds it through EmptyPayloadCreator and the
 * constructor reference.
 */
package wearable.internal;

import android.os.Parcelable;

public final class CapabilityChanged extends EmptyPayload {
  public static final Parcelable.Creator<CapabilityChanged> CREATOR = new EmptyPayloadCreator<>(CapabilityChanged::new, CapabilityChanged.class);
}
