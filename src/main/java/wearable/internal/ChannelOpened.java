/*
 * Writes an empty object, and its CREATOR returns a fresh instance on reading.
 */
package wearable.internal;

import android.os.Parcelable;

public final class ChannelOpened extends EmptyPayload {
  public static final Parcelable.Creator<ChannelOpened> CREATOR = new EmptyPayloadCreator<>(ChannelOpened::new, ChannelOpened.class);
}
