/*
 * Reads a safe-parcel object with an int id in field 2 and a NodeInfo list in field 3, building an
 * IdAndListHolder. Unknown field ids are skipped.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

public final class IdAndListHolderCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    // The defaults are id 0 and a null list when their fields are absent.
    int id = 0;
    List items = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      int fieldId = SafeParcelReader.getFieldId(header);
      if (fieldId != 2) {
        if (fieldId != 3) {
          SafeParcelReader.skipUnknownField(parcel, header);
        } else {
          // Each element is read through NodeInfo.CREATOR, so the list's elements have to be
          // written as NodeInfo objects.
          items = SafeParcelReader.createTypedList(parcel, header, NodeInfo.CREATOR);
        }
      } else {
        id = SafeParcelReader.readInt(parcel, header);
      }
    }
    // Confirms that reading stopped exactly at the object's end.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new IdAndListHolder(id, items);
  }

  @Override
  public final Object[] newArray(int size) {
    return new IdAndListHolder[size];
  }
}
