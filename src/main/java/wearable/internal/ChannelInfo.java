/*
 * Writes an empty object, and its CREATOR returns a fresh instance on reading.
 */
package wearable.internal;

import android.os.Parcelable;

public final class ChannelInfo extends EmptyPayload {
  public static final Parcelable.Creator<ChannelInfo> CREATOR = new EmptyPayloadCreator<>(ChannelInfo::new, ChannelInfo.class);
}
