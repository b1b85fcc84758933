// Stand-in for play-services-wearable: builds a PutDataRequest from a DataMap.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataMapRequest {
    private final Uri uri;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(Uri uri) {
        this.uri = uri;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(new Uri.Builder().scheme("wear").path(path).build());
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    /** Takes a copy of the map as it is now; later puts do not reach the request. */
    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(uri, new DataMap(dataMap));
    }
}
