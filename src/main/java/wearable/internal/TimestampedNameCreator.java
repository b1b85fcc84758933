package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class TimestampedNameCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = i2.b_2.v(parcel);
    long timestamp = 0;
    String first = null;
    String second = null;
    // Ids 2, 3 and 4 are read as TimestampedName writes them, in any order. An absent timestamp
    // stays 0 and absent strings stay null.
    while (parcel.dataPosition() < end) {
      int header = i2.b_2.o(parcel);
      int fieldId = i2.b_2.k(header);
      if (fieldId != 2) {
        if (fieldId != 3) {
          if (fieldId != 4) {
            i2.b_2.u(parcel, header);
          } else {
            timestamp = i2.b_2.r(parcel, header);
          }
        } else {
          second = i2.b_2.e(parcel, header);
        }
      } else {
        first = i2.b_2.e(parcel, header);
      }
    }
    i2.b_2.j(parcel, end);
    return new TimestampedName(first, second, timestamp);
  }

  @Override
  public final Object[] newArray(int size) {
    return new TimestampedName[size];
  }
}
