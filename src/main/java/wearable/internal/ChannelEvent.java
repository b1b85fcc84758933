/*
 * Writes an empty object, and its CREATOR returns a fresh instance on reading.
 */
package wearable.internal;

import android.os.Parcelable;

public final class ChannelEvent extends EmptyPayload {
  public static final Parcelable.Creator<ChannelEvent> CREATOR = new EmptyPayloadCreator<>(ChannelEvent::new, ChannelEvent.class);
}
