/*
 * Implements NodeApi without adding any members or behaviour of its own.
 */
package wearable.internal;

import wearable.NodeApi;

public final class NodeApiImpl implements NodeApi {
}
