// Stand-in for the watch side of the Wear network (not a Play services class): the watch nodes
// connected to the phone, kept in memory in the app's process. None until a test or a run adds one.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WatchNode implements Node {
    private static final List<WatchNode> NODES = new CopyOnWriteArrayList<>();
    private static volatile ApiException unavailable;

    public final String id;
    public final boolean reachable;
    public final Set<String> capabilities;
    /** The data items the app put, in order. */
    public final List<DataItem> dataItems = new CopyOnWriteArrayList<>();
    /** The intents the app started on this watch through RemoteActivityHelper, in order. */
    public final List<Intent> intents = new CopyOnWriteArrayList<>();

    private WatchNode(String id, boolean reachable, String... capabilities) {
        this.id = id;
        this.reachable = reachable;
        this.capabilities = new HashSet<>(Arrays.asList(capabilities));
    }

    /** Connects a watch that advertises the given capabilities; an unreachable one is only paired. */
    public static WatchNode connect(String id, boolean reachable, String... capabilities) {
        WatchNode node = new WatchNode(id, reachable, capabilities);
        NODES.add(node);
        return node;
    }

    public static List<WatchNode> connected() {
        return Collections.unmodifiableList(NODES);
    }

    /** With false, lookups and puts fail as on a phone without the Wearable API. */
    public static void setApiAvailable(boolean available) {
        unavailable = available ? null : new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED,
                "API: Wearable.API is not available on this device."));
    }

    /** Disconnects every watch and makes the API available again. */
    public static void reset() {
        NODES.clear();
        unavailable = null;
    }

    static ApiException unavailable() {
        return unavailable;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * The watch puts a data item: each WearableListenerService that the app declares for DATA_CHANGED
     * is created and gets it as one TYPE_CHANGED event.
     */
    public DataItem putDataItem(Context context, PutDataRequest request) {
        DataItem item = new DataItem(request.getUri().buildUpon().authority(id).build(), request.dataMap);
        Intent intent = new Intent("com.google.android.gms.wearable.DATA_CHANGED", item.getUri())
                .setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            WearableListenerService service;
            try {
                service = Class.forName(info.serviceInfo.name).asSubclass(WearableListenerService.class)
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            service.attach(context.getApplicationContext());
            service.onCreate();
            service.onDataChanged(new DataEventBuffer(
                    Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item))));
            service.onDestroy();
        }
        return item;
    }
}
