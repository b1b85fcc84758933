/*
 * Payload without fields, whose CREATOR rebuilds it through EmptyPayloadCreator and the
 * constructor reference.
 */
package wearable.internal;

import android.os.Parcelable;

public final class LocalNodeEvent extends EmptyPayload {
  public static final Parcelable.Creator<LocalNodeEvent> CREATOR = new EmptyPayloadCreator<>(LocalNodeEvent::new, LocalNodeEvent.class);
}
