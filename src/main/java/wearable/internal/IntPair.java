/*
 * Holds two ints and writes them as safe-parcel fields 2 and 3.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Stores two int values.
 */
public final class IntPair extends AbstractSafeParcelable {
  public static final Parcelable.Creator<IntPair> CREATOR = new IntPairCreator();
  public final int first;
  public final int second;

  public IntPair(int first, int second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    // The fields sit between the header calls, and finishObjectHeader records their total length
    // at the reserved position.
    int a = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 2, first);
    SafeParcelWriter.writeInt(parcel, 3, second);
    SafeParcelWriter.finishObjectHeader(parcel, a);
  }
}
