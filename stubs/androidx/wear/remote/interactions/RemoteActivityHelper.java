// Stand-in for androidx.wear:wear-remote-interactions: hands the intent to the reachable watch nodes
// of the Wear stand-in (com.google.android.gms.wearable.WatchNode), at once, in the calling thread.
package androidx.wear.remote.interactions;

import android.content.Context;
import android.content.Intent;

import androidx.concurrent.futures.ResolvableFuture;

import com.google.android.gms.wearable.WatchNode;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

public class RemoteActivityHelper {

    public RemoteActivityHelper(Context context, Executor executor) {
    }

    /** Fails when no watch is reachable. */
    public ListenableFuture<Void> startRemoteActivity(Intent targetIntent) {
        ResolvableFuture<Void> future = ResolvableFuture.create();
        boolean sent = false;
        for (WatchNode node : WatchNode.connected()) {
            if (node.reachable) {
                node.intents.add(targetIntent);
                sent = true;
            }
        }
        if (sent) {
            future.set(null);
        } else {
            future.setException(new IllegalStateException("No devices connected"));
        }
        return future;
    }
}
