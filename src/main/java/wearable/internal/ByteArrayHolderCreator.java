/*
 * Reads a safe-parcel object and wraps its field 1 byte array in a ByteArrayHolder, skipping any
 * other field ids.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ByteArrayHolderCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    // Returns where the object ends, and the loop reads fields until the position reaches it.
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // Stays null if field 1 never appears. If field 1 repeats, the last copy wins.
    byte[] data = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      int fieldId = SafeParcelReader.getFieldId(header);
      if (fieldId != 1) {
        SafeParcelReader.skipUnknownField(parcel, header);
      } else {
        data = SafeParcelReader.createByteArray(parcel, header);
      }
    }
    // Confirms that reading stopped exactly at the end given by the header.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new ByteArrayHolder(data);
  }

  @Override
  public final Object[] newArray(int size) {
    return new ByteArrayHolder[size];
  }
}
