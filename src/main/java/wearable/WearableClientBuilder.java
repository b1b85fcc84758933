package wearable;

import api.Api;

/**
 * Builds the clients of {@link Wearable#API}.
 */
public final class WearableClientBuilder extends Api.ClientBuilder {
}
