package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stores a single int value.
 */
public final class CountValue extends i2.a_2 {
  public static final Parcelable.Creator<CountValue> CREATOR = new CountValueCreator();
  public final int value;

  public CountValue(int value) {
    this.value = value;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    int value = this.value;
    int a = i2.c_2.a(parcel);
    // The value is written under field id 2, and whatever reads it must use that same id.
    i2.c_2.i(parcel, 2, value);
    i2.c_2.b(parcel, a);
  }
}
