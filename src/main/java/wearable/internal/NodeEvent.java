/*
 * Writes an empty object, and its CREATOR returns a fresh instance on reading.
 */
package wearable.internal;

import android.os.Parcelable;

public final class NodeEvent extends EmptyPayload {
  public static final Parcelable.Creator<NodeEvent> CREATOR = new EmptyPayloadCreator<>(NodeEvent::new, NodeEvent.class);
}
