/*
 * Writes an empty object, and its CREATOR returns a fresh instance on reading.
 */
package wearable.internal;

import android.os.Parcelable;

public final class ChannelClose extends EmptyPayload {
  public static final Parcelable.Creator<ChannelClose> CREATOR = new EmptyPayloadCreator<>(ChannelClose::new, ChannelClose.class);
}
