/*
 * Rebuilds a ConnectionConfigs from a SafeParcel object by scanning its fields in whatever order
 * they arrive. Field id 2 is an int code, and id 3 is a typed array of ConnectionConfiguration
 * read with that class's CREATOR.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.wearable.ConnectionConfiguration;

public final class ConnectionConfigsCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    ConnectionConfiguration[] configurations = null;
    int code = 0;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      int fieldId = SafeParcelReader.getFieldId(header);
      if (fieldId != 2) {
        if (fieldId != 3) {
          // Unknown ids are skipped by their encoded size, so extra fields do not stop the rest
          // from being read.
          SafeParcelReader.skipUnknownField(parcel, header);
        } else {
          configurations = (ConnectionConfiguration[]) SafeParcelReader.createTypedArray(parcel, header, ConnectionConfiguration.CREATOR);
        }
      } else {
        code = SafeParcelReader.readInt(parcel, header);
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    // Absent fields keep their defaults: a parcel with only field 2 set to 5 yields code 5 and a
    // null array.
    return new ConnectionConfigs(code, configurations);
  }

  @Override
  public final Object[] newArray(int size) {
    return new ConnectionConfigs[size];
  }
}
