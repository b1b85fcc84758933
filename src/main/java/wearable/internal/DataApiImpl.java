/*
 * Implements DataApi without adding any members or behaviour of its own.
 */
package wearable.internal;

import wearable.DataApi;

public final class DataApiImpl implements DataApi {
}
