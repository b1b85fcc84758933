/*
 * Wraps a byte array so it can be written into a Parcel as a SafeParcelable object. The static
 * CREATOR rebuilds instances, and writeToParcel stores the array as the object's only field.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Stores a byte array.
 */
public final class ByteArrayHolder extends AbstractSafeParcelable {
  public static final Parcelable.Creator<ByteArrayHolder> CREATOR = new ByteArrayHolderCreator();
  public final byte[] data;

  public ByteArrayHolder(byte[] data) {
    this.data = data;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    byte[] array = data;
    int a = SafeParcelWriter.beginObjectHeader(parcel);
    // Field id 1 receives a copy of the array rather than the held array itself.
    SafeParcelWriter.writeByteArray(parcel, 1, (byte[]) array.clone(), false);
    SafeParcelWriter.finishObjectHeader(parcel, a);
  }
}
