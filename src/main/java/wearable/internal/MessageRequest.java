/*
 * Fieldless payload, read back through EmptyPayloadCreator, which skips any fields it finds.
 */
package wearable.internal;

import android.os.Parcelable;

public final class MessageRequest extends EmptyPayload {
  public static final Parcelable.Creator<MessageRequest> CREATOR = new EmptyPayloadCreator<>(MessageRequest::new, MessageRequest.class);
}
