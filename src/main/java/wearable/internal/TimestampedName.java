/*
 * Holds two strings and a long timestamp for Binder transfer as a SafeParcelable, written as
 * fields 2, 3 and 4. TimestampedNameCreator reads the same ids back.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Stores two strings with a timestamp.
 */
public final class TimestampedName extends AbstractSafeParcelable {
  public static final Parcelable.Creator<TimestampedName> CREATOR = new TimestampedNameCreator();
  public final String first;
  public final String second;
  public final long timestamp;

  public TimestampedName(String first, String second, long timestamp) {
    this.first = first;
    this.second = second;
    this.timestamp = timestamp;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    int a = SafeParcelWriter.beginObjectHeader(parcel);
    // A null string is left out of the parcel because writeNull is false, and the reader then
    // keeps it null.
    SafeParcelWriter.writeString(parcel, 2, first, false);
    SafeParcelWriter.writeString(parcel, 3, second, false);
    // The long is always written, so a zero timestamp still appears as field 4.
    SafeParcelWriter.writeLong(parcel, 4, timestamp);
    SafeParcelWriter.finishObjectHeader(parcel, a);
  }
}
