/*
 * Subclass of NodeClient that keeps the Context and ApiSettings passed to its constructor in
 * public final fields.
 */
package wearable.internal;

import android.content.Context;

import api.ApiSettings;
import wearable.NodeClient;

public final class NodeClientImpl extends NodeClient {
  public final Context context;
  public final ApiSettings settings;

  public NodeClientImpl(Context context, ApiSettings settings) {
    this.context = context;
    this.settings = settings;
  }
}
