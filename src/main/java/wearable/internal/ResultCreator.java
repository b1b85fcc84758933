/*
 * Reads a ResultPayload from a SafeParcel object. Field 2 gives an int code, and field 3 gives a
 * nested StringTriple decoded with the triple's own CREATOR.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResultCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    int code = 0;
    StringTriple triple = null;

    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      int fieldId = SafeParcelReader.getFieldId(header);
      if (fieldId != 2) {
        if (fieldId != 3) {
          SafeParcelReader.skipUnknownField(parcel, header);
        } else {
          // The nested object is read as one sized field, so its inner field ids do not clash with
          // the ids in this loop.
          triple = (StringTriple) SafeParcelReader.createParcelable(parcel, header, StringTriple.CREATOR);
        }
      } else {
        code = SafeParcelReader.readInt(parcel, header);
      }
    }

    SafeParcelReader.ensureAtEnd(parcel, end);
    // If field 3 never appears the payload gets a null triple, and a missing code stays 0.
    return new ResultPayload(code, triple);
  }

  @Override
  public final Object[] newArray(int size) {
    return new ResultPayload[size];
  }
}
