/*
 * Reads a safe-parcel object whose field 2 is an int and wraps it in a CountValue, skipping any
 * other fields.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class CountValueCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // Default used when field 2 is absent, so an empty object gives CountValue(0).
    int value = 0;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      int fieldId = SafeParcelReader.getFieldId(header);
      if (fieldId != 2) {
        SafeParcelReader.skipUnknownField(parcel, header);
      } else {
        value = SafeParcelReader.readInt(parcel, header);
      }
    }
    // Confirms that reading stopped exactly at the end given by the header.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new CountValue(value);
  }

  @Override
  public final Object[] newArray(int size) {
    return new CountValue[size];
  }
}
