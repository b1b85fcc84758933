/*
 * Reads a TimestampedName from a SafeParcel object: field 2 is the first string, field 3 the
 * second, and field 4 the long timestamp. This matches the ids that TimestampedName writes.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class TimestampedNameCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    long timestamp = 0;
    String first = null;
    String second = null;
    // Fields are matched by id rather than position, and ids other than 2, 3 and 4 are skipped by
    // their encoded size.
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      int fieldId = SafeParcelReader.getFieldId(header);
      if (fieldId != 2) {
        if (fieldId != 3) {
          if (fieldId != 4) {
            SafeParcelReader.skipUnknownField(parcel, header);
          } else {
            timestamp = SafeParcelReader.readLong(parcel, header);
          }
        } else {
          second = SafeParcelReader.createString(parcel, header);
        }
      } else {
        first = SafeParcelReader.createString(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    // If only field 4 holding 100 arrives, the result has two null strings and timestamp 100. With
    // no fields at all, the timestamp is 0.
    return new TimestampedName(first, second, timestamp);
  }

  @Override
  public final Object[] newArray(int size) {
    return new TimestampedName[size];
  }
}
