package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stores two strings with a timestamp.
 */
public final class TimestampedName extends i2.a_2 {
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
    // Ids 2, 3 and 4 must match TimestampedNameCreator, which reads first, second and timestamp
    // back from those same ids.
    int a = i2.c_2.a(parcel);
    i2.c_2.n(parcel, 2, first, false);
    i2.c_2.n(parcel, 3, second, false);
    i2.c_2.k(parcel, 4, timestamp);
    i2.c_2.b(parcel, a);
  }
}
