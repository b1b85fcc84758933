/*
 * Subclass of DataClient that keeps the Context and ApiSettings passed to its constructor in
 * public final fields.
 */
package wearable.internal;

import android.content.Context;

import api.ApiSettings;
import wearable.DataClient;

public final class DataClientImpl extends DataClient {
  public final Context context;
  public final ApiSettings settings;

  public DataClientImpl(Context context, ApiSettings settings) {
    this.context = context;
    this.settings = settings;
  }
}
