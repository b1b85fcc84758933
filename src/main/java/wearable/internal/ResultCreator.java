package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class ResultCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = i2.b_2.v(parcel);
    int code = 0;
    StringTriple triple = null;

    // Ids 2 and 3 may arrive in any order, and a repeated id keeps its last value. An absent id
    // leaves code at 0 or triple null.
    while (parcel.dataPosition() < end) {
      int header = i2.b_2.o(parcel);
      int fieldId = i2.b_2.k(header);
      if (fieldId != 2) {
        if (fieldId != 3) {
          i2.b_2.u(parcel, header);
        } else {
          triple = (StringTriple) i2.b_2.d(parcel, header, StringTriple.CREATOR);
        }
      } else {
        code = i2.b_2.q(parcel, header);
      }
    }

    i2.b_2.j(parcel, end);
    return new ResultPayload(code, triple);
  }

  @Override
  public final Object[] newArray(int size) {
    return new ResultPayload[size];
  }
}
