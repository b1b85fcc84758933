/*
 * Fieldless payload, read back through EmptyPayloadCreator, which skips any fields it finds.
 */
package wearable.internal;

import android.os.Parcelable;

public final class AssetEvent extends EmptyPayload {
  public static final Parcelable.Creator<AssetEvent> CREATOR = new EmptyPayloadCreator<>(AssetEvent::new, AssetEvent.class);
}
