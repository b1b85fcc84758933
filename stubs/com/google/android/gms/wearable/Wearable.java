// Stand-in for play-services-wearable: the in-memory data layer of WatchNode, in the app's process.
package com.google.android.gms.wearable;

import android.content.Context;

public class Wearable {

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient();
    }

    public static DataClient getDataClient(Context context) {
        return new DataClient();
    }
}
