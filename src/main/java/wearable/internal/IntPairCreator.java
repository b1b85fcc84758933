package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class IntPairCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = i2.b_2.v(parcel);
    int first = 0;
    int second = 0;
    // Ids 2 and 3 fill first and second in any order. A missing one stays 0, so 0 cannot be told
    // apart from absent.
    while (parcel.dataPosition() < end) {
      int header = i2.b_2.o(parcel);
      int fieldId = i2.b_2.k(header);
      if (fieldId != 2) {
        if (fieldId != 3) {
          i2.b_2.u(parcel, header);
        } else {
          second = i2.b_2.q(parcel, header);
        }
      } else {
        first = i2.b_2.q(parcel, header);
      }
    }
    i2.b_2.j(parcel, end);
    return new IntPair(first, second);
  }

  @Override
  public final Object[] newArray(int size) {
    return new IntPair[size];
  }
}
