/*
 * Fieldless payload, whose CREATOR skips any fields present and returns a new instance.
 */
package wearable.internal;

import android.os.Parcelable;

public final class ChannelRequest extends EmptyPayload {
  public static final Parcelable.Creator<ChannelRequest> CREATOR = new EmptyPayloadCreator<>(ChannelRequest::new, ChannelRequest.class);
}
