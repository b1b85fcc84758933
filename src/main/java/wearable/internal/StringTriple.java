/*
 * Holds three strings and writes them as safe-parcel fields 2, 3 and 4, in that order.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Stores three strings.
 */
public final class StringTriple extends AbstractSafeParcelable {
  public static final Parcelable.Creator<StringTriple> CREATOR = new StringTripleCreator();
  public final String first;
  public final String second;
  public final String third;

  public StringTriple(String first, String second, String third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    int a = SafeParcelWriter.beginObjectHeader(parcel);
    // With false, a null string is left out, so if second is null the object holds only fields 2
    // and 4.
    SafeParcelWriter.writeString(parcel, 2, first, false);
    SafeParcelWriter.writeString(parcel, 3, second, false);
    SafeParcelWriter.writeString(parcel, 4, third, false);
    SafeParcelWriter.finishObjectHeader(parcel, a);
  }
}
