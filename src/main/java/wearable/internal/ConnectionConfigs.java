/*
 * Pairs a status code with an array of ConnectionConfiguration objects and writes them as
 * safe-parcel fields 2 and 3.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.wearable.ConnectionConfiguration;

/**
 * Stores a status code with the connection configurations.
 */
public final class ConnectionConfigs extends AbstractSafeParcelable {
  public static final Parcelable.Creator<ConnectionConfigs> CREATOR = new ConnectionConfigsCreator();
  public final int code;
  public final ConnectionConfiguration[] configurations;

  public ConnectionConfigs(int code, ConnectionConfiguration[] configurations) {
    this.code = code;
    this.configurations = configurations;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    // Reserves the object header and returns its position. finishObjectHeader later fills in the
    // length at that position, so a reader can find where the object ends.
    int a = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 2, code);
    // With the last argument false, a null array is left out of the parcel instead of being
    // written as null.
    SafeParcelWriter.writeTypedArray(parcel, 3, configurations, flags, false);
    SafeParcelWriter.finishObjectHeader(parcel, a);
  }
}
