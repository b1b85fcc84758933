package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.ConnectionConfiguration;

public final class ConnectionConfigsCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = i2.b_2.v(parcel);
    ConnectionConfiguration[] configurations = null;
    int code = 0;
    // Id 2 is the int code and id 3 the configuration array. A missing code stays 0, and a missing
    // array stays null rather than empty.
    while (parcel.dataPosition() < end) {
      int header = i2.b_2.o(parcel);
      int fieldId = i2.b_2.k(header);
      if (fieldId != 2) {
        if (fieldId != 3) {
          i2.b_2.u(parcel, header);
        } else {
          configurations = (ConnectionConfiguration[]) i2.b_2.h(parcel, header, ConnectionConfiguration.CREATOR);
        }
      } else {
        code = i2.b_2.q(parcel, header);
      }
    }
    i2.b_2.j(parcel, end);
    return new ConnectionConfigs(code, configurations);
  }

  @Override
  public final Object[] newArray(int size) {
    return new ConnectionConfigs[size];
  }
}
