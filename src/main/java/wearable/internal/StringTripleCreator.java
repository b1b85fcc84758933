package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class StringTripleCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = i2.b_2.v(parcel);
    String first = null;
    String second = null;
    String third = null;
    // Ids 2, 3 and 4 map to first, second and third in any order. An absent id leaves that string
    // null.
    while (parcel.dataPosition() < end) {
      int header = i2.b_2.o(parcel);
      int fieldId = i2.b_2.k(header);
      if (fieldId != 2) {
        if (fieldId != 3) {
          if (fieldId != 4) {
            i2.b_2.u(parcel, header);
          } else {
            third = i2.b_2.e(parcel, header);
          }
        } else {
          second = i2.b_2.e(parcel, header);
        }
      } else {
        first = i2.b_2.e(parcel, header);
      }
    }
    i2.b_2.j(parcel, end);
    return new StringTriple(first, second, third);
  }

  @Override
  public final Object[] newArray(int size) {
    return new StringTriple[size];
  }
}
