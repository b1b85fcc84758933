/*
 * Fieldless payload, whose CREATOR skips any fields present and returns a new instance.
 */
package wearable.internal;

import android.os.Parcelable;

public final class ServiceEvent extends EmptyPayload {
  public static final Parcelable.Creator<ServiceEvent> CREATOR = new EmptyPayloadCreator<>(ServiceEvent::new, ServiceEvent.class);
}
