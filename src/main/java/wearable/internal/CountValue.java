/*
 * Carries one int across Binder as a SafeParcelable, written as field id 2 of a single object
 * header and rebuilt through CountValueCreator.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Stores a single int value.
 */
public final class CountValue extends AbstractSafeParcelable {
  public static final Parcelable.Creator<CountValue> CREATOR = new CountValueCreator();
  public final int value;

  public CountValue(int value) {
    this.value = value;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    int value = this.value;
    // The start position returned here must be passed to finishObjectHeader so the object's total
    // length gets filled in.
    int a = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 2, value);
    SafeParcelWriter.finishObjectHeader(parcel, a);
  }
}
