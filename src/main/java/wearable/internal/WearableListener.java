package wearable.internal;

import android.os.IInterface;

/**
 * The listener interface that WearableListenerProxy calls through its binder.
 */
public interface WearableListener extends IInterface {
}
