/*
 * Fieldless payload, whose CREATOR skips any fields present and returns a new instance.
 */
package wearable.internal;

import android.os.Parcelable;

public final class ConfigEvent extends EmptyPayload {
  public static final Parcelable.Creator<ConfigEvent> CREATOR = new EmptyPayloadCreator<>(ConfigEvent::new, ConfigEvent.class);
}
