/*
 * Payload without fields, whose CREATOR rebuilds it through EmptyPayloadCreator and the
 * constructor reference.
 */
package wearable.internal;

import android.os.Parcelable;

public final class SubscriptionEvent extends EmptyPayload {
  public static final Parcelable.Creator<SubscriptionEvent> CREATOR = new EmptyPayloadCreator<>(SubscriptionEvent::new, SubscriptionEvent.class);
}
