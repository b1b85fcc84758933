/*
 * Reads back any EmptyPayload subclass by walking past every field inside the object, checking
 * that it ended at the object's end, and returning a fresh instance from the supplied factory. The
 * stored Class lets newArray build arrays of the exact subclass.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Supplier;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.lang.reflect.Array;

public final class EmptyPayloadCreator<T extends EmptyPayload> implements Parcelable.Creator<T> {
  public final Supplier<T> factory;
  public final Class<T> type;

  public EmptyPayloadCreator(Supplier<T> factory, Class<T> type) {
    this.factory = factory;
    this.type = type;
  }

  @Override
  public final T createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    while (parcel.dataPosition() < end) {
      // Every field is skipped, so an object carrying extra fields still yields an empty instance.
      SafeParcelReader.skipUnknownField(parcel, SafeParcelReader.readHeader(parcel));
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return factory.get();
  }

  @Override
  @SuppressWarnings("unchecked")
  public final T[] newArray(int size) {
    // Array.newInstance gives the array the subclass as its runtime element type, which a plain
    // generic array cannot have.
    return (T[]) Array.newInstance(type, size);
  }
}
