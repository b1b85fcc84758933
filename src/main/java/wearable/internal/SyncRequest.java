/*
 * Fieldless payload, read back through EmptyPayloadCreator, which skips any fields it finds.
 */
package wearable.internal;

import android.os.Parcelable;

public final class SyncRequest extends EmptyPayload {
  public static final Parcelable.Creator<SyncRequest> CREATOR = new EmptyPayloadCreator<>(SyncRequest::new, SyncRequest.class);
}
