package wearable.internal;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A payload that carries no fields: it writes an empty object, which {@link EmptyPayloadCreator}
 * reads back.
 */
public abstract class EmptyPayload extends AbstractSafeParcelable {
  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    int a = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.finishObjectHeader(parcel, a);
  }
}
