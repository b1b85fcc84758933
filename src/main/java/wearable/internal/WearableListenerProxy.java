/*
 * Wraps a remote IBinder for the wearable listener interface, passing the binder and interface
 * name to its superclass unchanged.
 */
package wearable.internal;

import android.os.IBinder;

public final class WearableListenerProxy extends com.google.android.gms.internal.common.zza implements WearableListener {
  public WearableListenerProxy(IBinder binder) {
    super(binder, "com.google.android.gms.wearable.internal.IWearableListener");
  }
}
