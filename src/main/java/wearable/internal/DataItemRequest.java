/*
 * Fieldless payload, read back through EmptyPayloadCreator, which skips any fields it finds.
 */
package wearable.internal;

import android.os.Parcelable;

public final class DataItemRequest extends EmptyPayload {
  public static final Parcelable.Creator<DataItemRequest> CREATOR = new EmptyPayloadCreator<>(DataItemRequest::new, DataItemRequest.class);
}
