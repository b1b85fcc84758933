/*
 * Subclass of ChannelClient that keeps the Context and ApiSettings passed to its constructor in
 * public final fields.
 */
package wearable.internal;

import android.content.Context;

import api.ApiSettings;
import wearable.ChannelClient;

public final class ChannelClientImpl extends ChannelClient {
  public final Context context;
  public final ApiSettings settings;

  public ChannelClientImpl(Context context, ApiSettings settings) {
    this.context = context;
    this.settings = settings;
  }
}
