/*
 * Fieldless payload, and IdAndListHolderCreator reads lists of it through its CREATOR.
 */
package wearable.internal;

import android.os.Parcelable;

public final class NodeInfo extends EmptyPayload {
  public static final Parcelable.Creator<NodeInfo> CREATOR = new EmptyPayloadCreator<>(NodeInfo::new, NodeInfo.class);
}
