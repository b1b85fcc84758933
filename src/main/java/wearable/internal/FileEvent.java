/*
 * Writes an empty object, and its CREATOR returns a fresh instance on reading.
 */
package wearable.internal;

import android.os.Parcelable;

public final class FileEvent extends EmptyPayload {
  public static final Parcelable.Creator<FileEvent> CREATOR = new EmptyPayloadCreator<>(FileEvent::new, FileEvent.class);
}
