// Stand-in for play-services-wearable: a node of the Wear network (see WatchNode).
package com.google.android.gms.wearable;

public interface Node {

    String getId();
}
