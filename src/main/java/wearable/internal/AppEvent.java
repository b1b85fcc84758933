/*
 * Carries no fields, and its CREATOR reads an empty object into a new instance.
 */
package wearable.internal;

import android.os.Parcelable;

public final class AppEvent extends EmptyPayload {
  public static final Parcelable.Creator<AppEvent> CREATOR = new EmptyPayloadCreator<>(AppEvent::new, AppEvent.class);
}
