/*
 * Pairs an int id with a list for Binder transfer as a SafeParcelable. The id goes out as field 2
 * and the list as field 3 inside one object header.
 */
package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

/**
 * Stores an identifier with a list of items.
 */
public final class IdAndListHolder extends AbstractSafeParcelable {
  public static final Parcelable.Creator<IdAndListHolder> CREATOR = new IdAndListHolderCreator();
  public final int id;
  public final List items;

  public IdAndListHolder(int id, List items) {
    this.id = id;
    this.items = items;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    int id = this.id;
    int a = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 2, id);
    // Each element is written as a Parcelable. Because writeNull is false, a null list is left out
    // of the parcel instead of being marked as null.
    SafeParcelWriter.writeTypedList(parcel, 3, items, false);
    SafeParcelWriter.finishObjectHeader(parcel, a);
  }
}
