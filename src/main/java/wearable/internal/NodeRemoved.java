/*
 * Writes an empty object, and its CREATOR returns a fresh instance on reading.
 */
package wearable.internal;

import android.os.Parcelable;

public final class NodeRemoved extends EmptyPayload {
  public static final Parcelable.Creator<NodeRemoved> CREATOR = new EmptyPayloadCreator<>(NodeRemoved::new, NodeRemoved.class);
}
