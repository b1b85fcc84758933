// Stand-in for play-services-wearable: puts the app's data items on the nodes of WatchNode.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DataClient {

    DataClient() {
    }

    public Task<DataItem> putDataItem(PutDataRequest request) {
        if (WatchNode.unavailable() != null) {
            return Tasks.forException(WatchNode.unavailable());
        }
        DataItem item = new DataItem(request.getUri(), request.dataMap);
        for (WatchNode node : WatchNode.connected()) {
            node.dataItems.add(item);
        }
        return Tasks.forResult(item);
    }
}
