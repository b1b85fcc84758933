// Stand-in for play-services-wearable: answers capability lookups from the nodes of WatchNode.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

public class CapabilityClient {
    public static final int FILTER_REACHABLE = 1;

    CapabilityClient() {
    }

    public Task<CapabilityInfo> getCapability(String capability, int filter) {
        if (WatchNode.unavailable() != null) {
            return Tasks.forException(WatchNode.unavailable());
        }
        Set<Node> nodes = new LinkedHashSet<>();
        for (WatchNode node : WatchNode.connected()) {
            if (node.capabilities.contains(capability) && (filter != FILTER_REACHABLE || node.reachable)) {
                nodes.add(node);
            }
        }
        // The task returned here is already complete, whereas the library's task completes later
        // through Play services.
        return Tasks.forResult(new CapabilityInfo(nodes));
    }
}
