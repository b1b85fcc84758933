/*
 * Reads a StringTriple from a SafeParcel object, mapping field ids 2, 3 and 4 to the first, second
 * and third strings. Any field that is absent stays null.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StringTripleCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String first = null;
    String second = null;
    String third = null;
    // Each of ids 2, 3 and 4 fills one string, and any other id is skipped by its size.
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      int fieldId = SafeParcelReader.getFieldId(header);
      if (fieldId != 2) {
        if (fieldId != 3) {
          if (fieldId != 4) {
            SafeParcelReader.skipUnknownField(parcel, header);
          } else {
            third = SafeParcelReader.createString(parcel, header);
          }
        } else {
          second = SafeParcelReader.createString(parcel, header);
        }
      } else {
        first = SafeParcelReader.createString(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    // A parcel that writes field 4 before field 2 and has no field 3 still yields the field 2
    // string, null, and then the field 4 string, because the order of arrival does not matter.
    return new StringTriple(first, second, third);
  }

  @Override
  public final Object[] newArray(int size) {
    return new StringTriple[size];
  }
}
