package wearable.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Stores an identifier with a list of items.
 */
public final class IdAndListHolder extends i2.a_2 {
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
    int a = i2.c_2.a(parcel);
    // The id goes under field 2 and the items list under field 3. The reading creator must use the
    // same ids.
    i2.c_2.i(parcel, 2, id);
    i2.c_2.r(parcel, 3, items, false);
    i2.c_2.b(parcel, a);
  }
}
