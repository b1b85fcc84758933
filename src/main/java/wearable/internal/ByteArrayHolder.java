package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stores a byte array.
 */
public final class ByteArrayHolder extends i2.a_2 {
  public static final Parcelable.Creator<ByteArrayHolder> CREATOR = new ByteArrayHolderCreator();
  public final byte[] data;

  public ByteArrayHolder(byte[] data) {
    this.data = data;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    byte[] array = data;
    int a = i2.c_2.a(parcel);
    // The array is cloned before writing, so data must not be null, since clone on null throws
    // NullPointerException. The field id here is 1.
    i2.c_2.f(parcel, 1, (byte[]) array.clone(), false);
    i2.c_2.b(parcel, a);
  }
}
