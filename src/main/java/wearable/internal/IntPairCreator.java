/*
 * Reads an IntPair from a SafeParcel object, taking field 2 as the first int and field 3 as the
 * second, and skipping any other id.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IntPairCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int first = 0;
    int second = 0;
    // Fields may come in any order, and a repeated id simply overwrites the earlier value.
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      int fieldId = SafeParcelReader.getFieldId(header);
      if (fieldId != 2) {
        if (fieldId != 3) {
          SafeParcelReader.skipUnknownField(parcel, header);
        } else {
          second = SafeParcelReader.readInt(parcel, header);
        }
      } else {
        first = SafeParcelReader.readInt(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    // With only field 3 present and holding 7, the result is IntPair(0, 7).
    return new IntPair(first, second);
  }

  @Override
  public final Object[] newArray(int size) {
    return new IntPair[size];
  }
}
