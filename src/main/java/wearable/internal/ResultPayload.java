/*
 * Pairs an int status code with a StringTriple, written as safe-parcel fields 2 and 3.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Stores a status code with a {@link StringTriple}.
 */
public final class ResultPayload extends AbstractSafeParcelable {
  public static final Parcelable.Creator<ResultPayload> CREATOR = new ResultCreator();
  public final int code;
  public final StringTriple triple;

  public ResultPayload(int code, StringTriple triple) {
    this.code = code;
    this.triple = triple;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    int a = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 2, code);
    // The triple is written as a nested parcelable. With false, a null triple is omitted rather
    // than written as null.
    SafeParcelWriter.writeParcelable(parcel, 3, triple, flags, false);
    SafeParcelWriter.finishObjectHeader(parcel, a);
  }
}
