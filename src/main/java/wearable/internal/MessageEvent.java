/*
 * Carries no fields, and its CREATOR reads an empty object into a new instance.
 */
package wearable.internal;

import android.os.Parcelable;

public final class MessageEvent extends EmptyPayload {
  public static final Parcelable.Creator<MessageEvent> CREATOR = new EmptyPayloadCreator<>(MessageEvent::new, MessageEvent.class);
}
