/*
 * Payload without fields, whose CREATOR rebuilds it through EmptyPayloadCreator and the
 * constructor reference.
 */
package wearable.internal;

import android.os.Parcelable;

public final class ServiceRequest extends EmptyPayload {
  public static final Parcelable.Creator<ServiceRequest> CREATOR = new EmptyPayloadCreator<>(ServiceRequest::new, ServiceRequest.class);
}
